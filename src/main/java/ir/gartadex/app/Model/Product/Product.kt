/*
 * Holds one product summary as Gson reads it from JSON, with sale_price as a String while the
 * discount percent, price and amount are Ints.
 */
package ir.gartadex.app.Model.Product

import com.google.gson.annotations.SerializedName

class Product(
    @field:SerializedName("id") var id: Int,
    @field:SerializedName("title") var title: String,
    @field:SerializedName("hits") var hits: Int,
    @field:SerializedName("sale_price") var salePrice: String,
    @field:SerializedName("discount_percent") var discountPercent: Int,
    @field:SerializedName("discount_price") var discountPrice: Int,
    @field:SerializedName("discount_amount") var discountAmount: Int,
    @field:SerializedName("market_name") var marketName: String,
    @field:SerializedName("picture") var picture: String
)
