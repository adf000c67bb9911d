/*
 * Describes, for Gson, a market profile response, in which a success code and a message wrap one
 * Result holding the market's details, including a nested PhoneNumbers object and a list of Groups
 * entries.
 */
package ir.gartadex.app.Model.Market

import com.google.gson.annotations.SerializedName

class Profile {
    @SerializedName("message")
    var message: String? = null

    @SerializedName("result")
    var result: Result? = null

    /**
     * This is read as an Int, not a Boolean; because Profile has a no-argument constructor, a
     * missing key leaves the initial 0, as it does for every Int field here.
     */
    @SerializedName("success")
    var success = 0

    class PhoneNumbers {
        @SerializedName("phone1")
        var phone1: String? = null

        @SerializedName("phone2")
        var phone2: String? = null
    }

    class Groups {
        @SerializedName("id")
        var id = 0

        @SerializedName("title")
        var title: String? = null
    }

    class Result {
        @SerializedName("address")
        var address: String? = null

        @SerializedName("banner")
        var banner: String? = null

        @SerializedName("description")
        var description: String? = null

        @SerializedName("followers_count")
        var followersCount = 0

        /**
         * The "group" key holds objects with an id and a title, while "groups" holds plain
         * strings; each list stays null when its key is absent.
         */
        @SerializedName("group")
        var group: List<Groups>? = null

        @SerializedName("groups")
        var groups: List<String>? = null

        @SerializedName("id")
        var id = 0

        /**
         * This flag is kept as an Int, so callers compare numbers instead of testing a Boolean.
         */
        @SerializedName("is_favorite")
        var isFavorite = 0

        @SerializedName("is_owner")
        var isOwner = 0

        @SerializedName("phone_numbers")
        var phoneNumbers: PhoneNumbers? = null

        @SerializedName("picture")
        var picture: String? = null

        @SerializedName("score")
        var score = 0

        @SerializedName("slogan")
        var slogan: String? = null

        @SerializedName("telegram")
        var telegram: String? = null

        @SerializedName("title")
        var title: String? = null

        @SerializedName("type")
        var type = 0

        @SerializedName("website")
        var website: String? = null
    }
}
