/*
 * Describes the JSON reply for one group's detail view, which Gson maps through the SerializedName
 * keys. A success code and message wrap one Results object, whose lists reuse the Market and
 * Product models from other packages.
 */
package ir.gartadex.app.Model.Group

import com.google.gson.annotations.SerializedName

import ir.gartadex.app.Model.Market.Market
import ir.gartadex.app.Model.Product.Product

class Detail(
    @SerializedName("success")
    var success: Int,
    @SerializedName("message")
    var message: String,
    @SerializedName("results")
    var results: Results
){
    inner class Results(
        @SerializedName("group_index_pic")
        var groupIndexPic: String,
        @SerializedName("group_pictures")
        var groupPictures: List<Picture>,
        @SerializedName("group_products")
        var groupProducts: List<Product>,
        @SerializedName("products_count")
        var productsCount: Int,
        @SerializedName("markets")
        var markets: List<Market>,
        @SerializedName("markets_with_offer")
        var marketsWithOffer: List<Market>,
        @SerializedName("market_count")
        var marketCount: Int
    )
    /**
     * Each picture links an image path to the market and the product it belongs to, by their ids.
     */
    inner class Picture(
        @SerializedName("market_id")
        var marketId: Int,
        @SerializedName("product_id")
        var productId: Int,
        @SerializedName("path")
        var path: String
    )
}
