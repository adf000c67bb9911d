/*
 * Gson model of a notification response: a success code, a message and a result list of titled,
 * dated entries.
 */
package ir.gartadex.app.Model

import com.google.gson.annotations.SerializedName

class Notification(
    @field:SerializedName("success") var success: Int,
    @field:SerializedName(
        "message"
    ) var message: String,
    @field:SerializedName("result") var result: List<Result>
) {
    /**
     * The list's JSON key is result, unlike the results key used by Chat and Message.
     */
    class Result(
        @field:SerializedName(
            "id"
        ) var id: Int,
        @field:SerializedName("title") var title: String,
        @field:SerializedName(
            "description"
        ) var description: String,
        @field:SerializedName(
            "date"
        ) var date: String
    )
}
