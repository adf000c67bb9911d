/*
 * Models one market as listed in Detail replies: its id, title and score, a logo and a picture as
 * Picture objects, and a favorite marker held as a string.
 */
package ir.gartadex.app.Model.Market

import com.google.gson.annotations.SerializedName

import ir.gartadex.app.Model.Picture

class Market(
    @SerializedName("id")
    var id:Int,
    @SerializedName("title")
    var title:String,
    @SerializedName("score")
    var score: Int,
    @SerializedName("logo")
    var logo: Picture,
    @SerializedName("picture")
    var picture: Picture,
    @SerializedName("is_favorite")
    var isFavorite: String
)
