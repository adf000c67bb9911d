/*
 * Gson model of a login response, with a companion object that stores and reads back the signed-in
 * session. saveSession copies the token, names, mobile, group, avatar and market details into
 * Helper storage and sets the logged-in flag. The getters read those keys through Helper.Read,
 * passing empty-string, zero or false defaults. logOut clears the whole preferences file at once.
 */
package ir.gartadex.app.Model

import android.content.Context

import com.google.gson.annotations.SerializedName

import ir.gartadex.app.Helper.Helper
import ir.gartadex.app.Helper.Helper.Keys

class User(
    @field:SerializedName("success") var success: Int, @field:SerializedName(
        "message"
    ) var message: String, @field:SerializedName("token") var token: String,
    @field:SerializedName(
        "group_id"
    ) var groupId: Int, @field:SerializedName("id") var id: Int,
    @field:SerializedName(
        "first_name"
    ) var firstName: String, @field:SerializedName("last_name") var lastName: String,
    @field:SerializedName(
        "mobile"
    ) var mobile: String, @field:SerializedName("avatar") var avatar: String,
    @field:SerializedName(
        "type"
    ) var type: Int, @field:SerializedName("market_id") var marketId: Int,
    @field:SerializedName(
        "market_name"
    ) var marketName: String, @field:SerializedName("market_verified") var marketVerified: Int
) {
    companion object {
        fun getMobile(context: Context): String? {
            return Helper.Read(Keys.Mobile, "", context)
        }

        fun getMarketName(context: Context): String? {
            return Helper.Read(Keys.MarketName, "", context)
        }

        /**
         * Reads the market id that saveSession stored, passing 0 as the default.
         */
        fun getMarketId(context: Context): Int? {
            return Helper.Read(Keys.MarketID, 0, context)
        }

        /**
         * The success, message, id and type fields are not written, so nothing in this companion
         * can read them back later.
         */
        fun saveSession(context: Context, user: User) {
            Helper.Write(Keys.TokenKey, user.token, context)
            Helper.Write(Keys.FirstName, user.firstName, context)
            Helper.Write(Keys.LastName, user.lastName, context)
            Helper.Write(Keys.Mobile, user.mobile, context)
            Helper.Write(Keys.Group, user.groupId, context)
            Helper.Write(Keys.IsLoggedKey, true, context)
            Helper.Write(Keys.Avatar, user.avatar, context)
            Helper.Write(Keys.MarketName, user.marketName, context)
            Helper.Write(Keys.MarketID, user.marketId, context)
            Helper.Write(Keys.MarketVerified, user.marketVerified, context)
        }

        fun logOut(context: Context) {
            // Clears every key in the preferences file named by Helper.Prefix, not only the
            // keys saveSession wrote.
            context.getSharedPreferences(Helper.Prefix, Context.MODE_PRIVATE).edit().clear().apply()
        }

        /**
         * saveSession writes IsLoggedKey as true, and false is the default passed when reading it.
         */
        fun isLoggedIn(context: Context): Boolean {
            return Helper.Read(Keys.IsLoggedKey, false, context)
        }

        /**
         * Prefixes the stored token with the Bearer scheme, so a token stored as "abc" gives
         * "Bearer abc".
         */
        fun getToken(context: Context): String {
            return "Bearer " + Helper.Read(Keys.TokenKey, "", context)!!
        }

        fun getGroup(context: Context): Int {
            return Helper.Read(Keys.Group, 0, context)
        }

        fun getMarketVerified(context: Context): Int {
            return Helper.Read(Keys.MarketVerified, 0, context)
        }

        /**
         * Joins the first and last name with one space, so first "X" and last "Y" give "X Y". The
         * space is kept even when either part reads back empty.
         */
        fun getUserName(context: Context): String {
            return Helper.Read(Keys.FirstName, "", context) + " " + Helper.Read(
                Keys.LastName,
                "",
                context
            )
        }

        fun getAvatar(context: Context): String? {
            return Helper.Read(Keys.Avatar, "", context)
        }
    }
}
