/*
 * Maps the JSON for a product edit to Kotlin objects through Gson, where success, message and
 * result wrap one Result carrying the product's fields, a three-tier SalePrice and a CurrencyUnit.
 */
package ir.gartadex.app.Model.Product

import com.google.gson.annotations.SerializedName

/**
 * No class here has a no-argument constructor, so Gson creates instances without running one; a
 * missing key then leaves null in a property typed non-null, and the failure shows only when that
 * property is read.
 */
class Edit(
    @field:SerializedName("success") var success: Int,
    @field:SerializedName("message") var message: String,
    @field:SerializedName("result") var result: Result
) {
    class SalePrice(
        @field:SerializedName("general") var general: String,
        @field:SerializedName("wholesaler") var wholesaler: String,
        @field:SerializedName("retailer") var retailer: String
    )

    class CurrencyUnit(
        @field:SerializedName("id") var id: Int,
        @field:SerializedName("title") var title: String
    )

    class Result(
        @field:SerializedName("id") var id: Int,
        @field:SerializedName("title") var title: String,
        @field:SerializedName("hits") var hits: Int,
        @field:SerializedName("sale_price") var salePrice: SalePrice?,
        @field:SerializedName("discount_percent") var discountPercent: Int,
        @field:SerializedName("market_name") var marketName: String,
        @field:SerializedName("picture") var picture: String,
        @field:SerializedName("pictures") var pictures: List<String>,
        @field:SerializedName("brief_description") var briefDescription: String,
        @field:SerializedName("description") var description: String,
        @field:SerializedName("is_offer") var isOffer: Int,
        @field:SerializedName("group") var group: String,
        @field:SerializedName("group_id") var groupId: Int,
        @field:SerializedName("currency_unit") var currencyUnit: CurrencyUnit,
        @field:SerializedName("market") var market: String,
        @field:SerializedName("market_id") var marketId: Int,
        @field:SerializedName("feature_title_1") var featureTitle1: String,
        @field:SerializedName("feature_value_1") var featureValue1: String,
        @field:SerializedName("feature_title_2") var featureTitle2: String,
        @field:SerializedName("feature_value_2") var featureValue2: String
    )
}
