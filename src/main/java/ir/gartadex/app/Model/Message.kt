/*
 * Gson model of a message list in which only the results array is mapped.
 */
package ir.gartadex.app.Model

import com.google.gson.annotations.SerializedName

class Message(
    @field:SerializedName("results") var results: List<Message.Results>
) {
    /**
     * is_seen is mapped as an Int, not a Boolean.
     */
    class Results(
        @field:SerializedName("id") var id: Int,
        @field:SerializedName("sender") var sender: String,
        @field:SerializedName("message") var message: String,
        @field:SerializedName("is_seen") var isSeen: Int,
        @field:SerializedName("from_name") var fromName: String
    )
}
