/*
 * Models the JSON reply of filtered markets: a success code and message wrap a list of Result
 * entries, each with a score, banner, picture, favorite flag and a list of Groups given as id and
 * title.
 */
package ir.gartadex.app.Model.Market

import com.google.gson.annotations.SerializedName

class Filter(
    @SerializedName("success")
    var success: Int,
    @SerializedName("message")
    var message: String,
    @SerializedName("result")
    var result: List<Result>
){
    /**
     * Product and follower counts arrive as strings here, unlike the integer products count in
     * Detail.
     */
    class Result(
        @SerializedName("title")
        var title: String,
        @SerializedName("id")
        var id: Int,
        @SerializedName("score")
        var score:Int,
        @SerializedName("banner")
        var banner:String,
        @SerializedName("products_count")
        var productsCount:String,
        @SerializedName("followers_count")
        var followersCount:String,
        @SerializedName("is_favorite")
        var isFavorite:Boolean,
        @SerializedName("picture")
        var picture:String,
        @SerializedName("groups")
        var groups:List<Groups>
    )
    class Groups(
        @SerializedName("id")
        var id: Int,
        @SerializedName("title")
        var title:String
    )
}
