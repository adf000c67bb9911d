/*
 * Describes the JSON of a product response for Gson: the outer object holds a status code, a
 * message and a result object, and the nested classes mirror that result and its pair of market
 * phones. Each @SerializedName string must match the server's key exactly, while the Kotlin
 * property name may differ.
 */
package ir.gartadex.app.Model.Product

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

/**
 * Gson sets these properties by reflection, so a key missing from the JSON leaves its property
 * null even though the Kotlin type is non-null.
 */
class Profile(
    @SerializedName("success") var success: Int,
    @SerializedName("message") var message: String,
    @SerializedName("result") var result: Result

) {
    /**
     * Declared without inner, so Gson can build it without a Profile instance.
     */
    class Result(
        @SerializedName("id") var id: Int,
        @SerializedName("title") var title: String,
        @SerializedName("hits") var hits: String,
        @SerializedName("sale_price") var salePrice: String,
        @SerializedName("discount_percent") var discountPercent: Int,
        @SerializedName("discount_price") var discountPrice: Int,
        @SerializedName("discount_amount") var discountAmount: Int,
        @SerializedName("market_name") var marketName: String,
        @SerializedName("picture") var picture: String,
        @SerializedName("pictures") var pictures: ArrayList<String>,
        @SerializedName("brief_description") var briefDescription: String,
        @SerializedName("description") var description: String,
        @SerializedName("market_logo") var marketLogo: String,
        @SerializedName("group") var group: String,
        @SerializedName("group_id") var groupId: Int,
        @SerializedName("market") var market: String,
        @SerializedName("market_id") var marketId: Int,
        @SerializedName("market_score") var marketScore: Int,
        @SerializedName("market_phones") var marketPhones: MarketPhones,
        @SerializedName("market_is_favor") var marketIsFavor: Int,
        @SerializedName("product_is_favor") var productIsFavor: Int,
        @SerializedName("followers_count") var followersCount: Int,
        @SerializedName("feature_title_1") var featureTitle1: String,
        @SerializedName("feature_value_1") var featureValue1: String,
        @SerializedName("feature_title_2") var featureTitle2: String,
        @SerializedName("feature_value_2") var featureValue2: String
    )

    /**
     * Filled from the object under the market_phones key in Result, with each number kept as a
     * String.
     */
    class MarketPhones(
        @SerializedName("phone1") var phone1: String,
        @SerializedName("phone2") var phone2: String
    )
}
