/*
 * Models the JSON reply listing products: a success code and message wrap a nullable list of
 * Result entries with prices, discounts, hits, pictures and market details. Both classes have
 * no-argument constructors, so Gson leaves a field at its default when its key is absent.
 */
package ir.gartadex.app.Model.Market

import com.google.gson.annotations.SerializedName

class Product{
    @SerializedName("message")
    var message: String? = null
    @SerializedName("result")
    var result: List<Result>? = null
    @SerializedName("success")
    var success: Int = 0

    class Result{
        @SerializedName("discount_amount")
        var discountAmount: Int = 0
        @SerializedName("discount_percent")
        var discountPercent: Int = 0
        @SerializedName("discount_price")
        var discountPrice: Int = 0
        @SerializedName("hits")
        var hits: Int = 0
        @SerializedName("id")
        var id: Int = 0
        @SerializedName("index_picture")
        var indexPicture: String? = null
        /**
         * Nullable, so an absent market id reads as null rather than 0.
         */
        @SerializedName("market_id")
        var marketId: Int? = null
        @SerializedName("market_name")
        var marketName: String? = null
        @SerializedName("picture")
        var picture: String? = null
        @SerializedName("pictures")
        var pictures: List<String>? = null
        @SerializedName("sale_price")
        var salePrice: String? = null
        @SerializedName("title")
        var title: String? = null
    }
}
