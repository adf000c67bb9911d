/*
 * Holds a JSON reply that lists markets: Gson maps each SerializedName key onto its property, and
 * Result wraps a count beside the list of Markets entries.
 */
package ir.gartadex.app.Model.Favorite

import com.google.gson.annotations.SerializedName

class Market(
    @SerializedName("success") var success: Int,
    @SerializedName("message") var message: String,
    @SerializedName("result") var result: Result
)  {
    class Result(
        @SerializedName("counts") var counts: Int,
        @SerializedName("markets") var markets: List<Markets>
    )
    class Markets(
        @SerializedName("id") var id: Int,
        @SerializedName("title") var title: String,
        @SerializedName("score") var score: Int,
        @SerializedName("picture") var picture: String
    )
}
