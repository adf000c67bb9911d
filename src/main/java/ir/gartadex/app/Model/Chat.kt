/*
 * Gson model of a chat list response: a success code plus Results entries, each holding an id,
 * user, avatar and date.
 */
package ir.gartadex.app.Model

import com.google.gson.annotations.SerializedName

class Chat(
    @field:SerializedName("success") var success: Int,
    @field:SerializedName("results") var results: List<Results>
) {
    class Results(
        @field:SerializedName("id") var id: Int,
        @field:SerializedName("user") var user: String,
        @field:SerializedName("avatar") var avatar: String,
        @field:SerializedName("date") var date: String
    )
}
