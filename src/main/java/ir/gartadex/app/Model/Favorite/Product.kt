/*
 * Holds a JSON reply that lists products, which Gson fills through the SerializedName keys; Result
 * carries a count and the Products entries, and each entry names its market by marketName and
 * marketId.
 */
package ir.gartadex.app.Model.Favorite

import com.google.gson.annotations.SerializedName

class Product(
    @SerializedName("success") var success: Int,
    @SerializedName("message") var message: String,
    @SerializedName("result") var result: Result
) {
    class Result(
        @SerializedName("counts") var counts: Int,
        @SerializedName("products") var products: List<Products>
    )
    class Products(
        @SerializedName("id") var id: Int,
        @SerializedName("title") var title: String,
        @SerializedName("hits") var hits: Int,
        @SerializedName("sale_price") var salePrice: String,
        @SerializedName("discount_percent") var discountPercent: Int,
        @SerializedName("discount_price") var discountPrice: Int,
        @SerializedName("discount_amount") var discountAmount: Int,
        @SerializedName("market_name") var marketName: String,
        @SerializedName("market_id") var marketId: Int,
        @SerializedName("picture") var picture: String
    )



}
