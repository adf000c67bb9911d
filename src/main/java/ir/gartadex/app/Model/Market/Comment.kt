/*
 * Models the JSON reply carrying comments: a success code and message wrap a list under the key
 * result, and each entry holds an id, the text, a user name, an avatar and a date string.
 */
package ir.gartadex.app.Model.Market

import com.google.gson.annotations.SerializedName

class Comment(
    @SerializedName("success")
    var success: Int,
    @SerializedName("message")
    var message: String,
    @SerializedName("result")
    var result: List<Result>
){
    class Result(
        @SerializedName("id")
        var id: Int,
        @SerializedName("comment")
        var comment: String,
        @SerializedName("user")
        var user: String,
        @SerializedName("avatar")
        var avatar: String,
        @SerializedName("date")
        var date:String
    )
}
