/*
 * Holds a JSON reply that describes a user profile, which Gson fills through SerializedName keys;
 * Results nests the contact fields, one Group and a list of Markets entries.
 */
package ir.gartadex.app.Model

import com.google.gson.annotations.SerializedName

class UserProfile(
    @SerializedName("success") var success: Int,
    @SerializedName("message") var message: String,
    @SerializedName("results") var results: Results
) {

    class Results(
        @SerializedName("id") var id: Int,
        @SerializedName("first_name") var firstName: String,
        @SerializedName("last_name") var lastName: String,
        @SerializedName("mobile") var mobile: String,
        @SerializedName("picture") var picture: String,
        @SerializedName("email") var email: String,
        @SerializedName("address") var address: String,
        @SerializedName("group") var group: Group,
        @SerializedName("markets") var markets: List<Markets>
    )

    class Group(
        @SerializedName("id") var id: Int,
        @SerializedName("title") var title: String
    )

    class Markets(
        @SerializedName("id") var id: Int,
        @SerializedName("title") var title: String,
        @SerializedName("picture") var picture: String,
        @SerializedName("is_verified") var isVerified: Int
    )

}
