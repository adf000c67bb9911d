/*
 * Models the JSON reply that lists groups: a success code and message wrap a list of Results
 * entries.
 */
package ir.gartadex.app.Model.Group

import com.google.gson.annotations.SerializedName

data class Group(
    @SerializedName("success")
    var success: Int,
    @SerializedName("message")
    var message: String,
    @SerializedName("results")
    var results: List<Results>
){
    /**
     * Gson builds this class through its no-argument constructor, so any key the JSON omits keeps
     * the default set here.
     */
    class Results{
        @SerializedName("group_description")
        var groupDescription: String? = null
        @SerializedName("group_name")
        var groupName: String? = null
        @SerializedName("id")
        var id: Int =0
        @SerializedName("priority")
        var priority: Int = 0
        @SerializedName("visits")
        var visits: Int = 0
    }
}
