/*
 * Declares the server's HTTP endpoints as annotated methods from which Retrofit builds an
 * implementation, with each relative path resolved against the base URL set in ApiClient. Every
 * method returns a Call that sends nothing until the caller executes or enqueues it. Typed replies
 * are decoded by the Gson converter that ApiClient registers, while ResponseBody replies are left
 * raw for the caller to read. Authenticated endpoints take the token as their first argument and
 * send it as the Authorization header.
 */
package ir.gartadex.app.WebService

import ir.gartadex.app.Model.Chat
import ir.gartadex.app.Model.Favorite.Market
import ir.gartadex.app.Model.Group.Detail
import ir.gartadex.app.Model.Group.Group
import ir.gartadex.app.Model.Market.Comment
import ir.gartadex.app.Model.Market.Filter
import ir.gartadex.app.Model.Market.Product
import ir.gartadex.app.Model.Market.Profile
import ir.gartadex.app.Model.Message
import ir.gartadex.app.Model.Notification
import ir.gartadex.app.Model.Product.Edit
import ir.gartadex.app.Model.User
import ir.gartadex.app.Model.UserProfile

import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path

interface ApiInterface {

    @FormUrlEncoded
    @POST("auth/register")
    fun register(
        @Field("fname") fname: String,
        @Field("lname") lname: String,
        @Field("mobile") mobile: String
    ): Call<ResponseBody>

    /**
     * Gson maps the JSON reply onto User, as it does for login.
     */
    @FormUrlEncoded
    @POST("auth/otp/verify")
    fun verifyOtp(
        @Field("otp") otp: String,
        @Field("mobile") mobile: String
    ): Call<User>

    @FormUrlEncoded
    @POST("auth/login")
    fun login(
        @Field("mobile") mobile: String
    ): Call<User>


    /**
     * The token string goes out verbatim as the Authorization header, so any scheme prefix must
     * already be part of it; this holds for every method that takes token.
     */
    @GET("users")
    fun getUserProfile(
        @Header("Authorization") token: String
    ): Call<UserProfile>

    @FormUrlEncoded
    @POST("user/update")
    fun updateProfile(
        @Header("Authorization") token: String,
        @Field("first_name") firstName: String,
        @Field("last_name") lastName: String,
        @Field("email") email: String
    ): Call<ResponseBody>

    @Multipart
    @POST("users/edit")
    fun saveUserProfile(
        @Header("Authorization") token: String,
        @Part("first_name") fName: RequestBody,
        @Part("last_name") lName: RequestBody,
        @Part avatar: MultipartBody.Part?,
        @Part("email") email: RequestBody,
        @Part("address") address: RequestBody
    ): Call<ResponseBody>

    @FormUrlEncoded
    @POST("user/type/update")
    fun updateUserType(
        @Header("Authorization") token: String,
        @Field("type") type: Int
    ): Call<ResponseBody>

    @GET("notifications")
    fun getNotifications(
        @Header("Authorization") token: String
    ): Call<Notification>

    /**
     * Sends no Authorization header, unlike most calls here.
     */
    @GET("groups/info")
    fun getGroups(): Call<Group>


    @FormUrlEncoded
    @POST("products/filter")
    fun productFilter(
        @Field("name") name: String,
        @Field("price") price: String?,
        @Field("groups") groups: String?,
        @Field("market_score") marketScore: String?
    ): Call<Product>


    @GET("groups/group/{id}/{count}")
    fun getGroupDetails(
        @Header("Authorization") token: String,
        @Path("id") id: Int,
        @Path("count") count: Int?
    ): Call<Detail>


    /**
     * The return type is fully qualified because the imported Profile is the one from
     * Model.Market.
     */
    @GET("products/product/{id}")
    fun getProductProfile(
        @Header("Authorization") token: String,
        @Path("id") id: Int
    ): Call<ir.gartadex.app.Model.Product.Profile>


    @GET("products/edit/{id}")
    fun editProduct(
        @Header("Authorization") token: String,
        @Path("id") id: Int
    ): Call<Edit>


    @GET("products/favorite/{id}")
    fun setProductFavorite(
        @Header("Authorization") token: String,
        @Path("id") id: Int
    ): Call<ResponseBody>

    /**
     * The return type is fully qualified because the imported Product is the one from
     * Model.Market.
     */
    @GET("products/favorites")
    fun getProductFavList(
        @Header("Authorization") token: String
    ): Call<ir.gartadex.app.Model.Favorite.Product>


    @GET("markets/favorites")
    fun getMarketFavList(
        @Header("Authorization") token: String
    ): Call<Market>


    /**
     * Both numbers are placed in the URL path, and no Authorization header is sent.
     */
    @GET("products/similar/{id}/{count}")
    fun getSimilarProducts(
        @Path("id") id: Int,
        @Path("count") count: Int
    ): Call<Product>

    @GET("products/comment/{id}")
    fun getProductComments(
        @Path("id") id: Int
    ): Call<Comment>

    @GET("markets/comment/{id}")
    fun getMarketComments(
        @Path("id") id: Int
    ): Call<Comment>

    /**
     * The path id selects the product, and the reply is parsed as Comment, as it is for
     * saveMarketComment.
     */
    @FormUrlEncoded
    @POST("products/comment/{id}/save")
    fun saveProductComment(
        @Header("Authorization") token: String,
        @Path("id") id: Int,
        @Field("comment") comment: String
    ): Call<Comment>

    @FormUrlEncoded
    @POST("markets/comment/{id}/save")
    fun saveMarketComment(
        @Header("Authorization") token: String,
        @Path("id") id: Int,
        @Field("comment") comment: String
    ): Call<Comment>


    @GET("markets/market/{id}")
    fun getMarketProfile(
        @Header("Authorization") token: String,
        @Path("id") id: Int
    ): Call<Profile>

    /**
     * Every text value is a required RequestBody part. picture is one optional file part, and each
     * element of pictures is added as its own part; a null picture or list adds nothing.
     */
    @Multipart
    @POST("products/create")
    fun createProduct(
        @Header("Authorization") token: String,
        @Part("name") name: RequestBody,
        @Part("description") description: RequestBody,
        @Part("sale_price") salePrice: RequestBody,
        @Part("discount_percent") discount: RequestBody,
        @Part("currency_unit") currency: RequestBody,
        @Part("is_offer") isOffer: RequestBody,
        @Part("group_id") groupId: RequestBody,
        @Part("market_id") marketId: RequestBody,
        @Part("feature_title_1") fTitle1: RequestBody,
        @Part("feature_value_1") fValue1: RequestBody,
        @Part("feature_title_2") fTitle2: RequestBody,
        @Part("feature_value_2") fValue2: RequestBody,
        @Part picture: MultipartBody.Part?,
        @Part pictures: List<MultipartBody.Part>?
    ): Call<ResponseBody>


    /**
     * Takes the same parts as createProduct except market_id, and the product id travels in the
     * path instead.
     */
    @Multipart
    @POST("products/update/{id}")
    fun updateProduct(
        @Header("Authorization") token: String,
        @Path("id") id: Int,
        @Part("name") name: RequestBody,
        @Part("description") description: RequestBody,
        @Part("sale_price") salePrice: RequestBody,
        @Part("discount_percent") discount: RequestBody,
        @Part("currency_unit") currency: RequestBody,
        @Part("is_offer") isOffer: RequestBody,
        @Part("group_id") groupId: RequestBody,
        @Part("feature_title_1") fTitle1: RequestBody,
        @Part("feature_value_1") fValue1: RequestBody,
        @Part("feature_title_2") fTitle2: RequestBody,
        @Part("feature_value_2") fValue2: RequestBody,
        @Part picture: MultipartBody.Part?,
        @Part pictures: List<MultipartBody.Part>?
    ): Call<ResponseBody>

    /**
     * Deletion is requested with GET, and the reply comes back as raw ResponseBody.
     */
    @GET("products/delete/{id}")
    fun deleteProduct(
        @Header("Authorization") token: String,
        @Path("id") id: Int

    ): Call<ResponseBody>

    @GET("markets/mymarket")
    fun getMyMarket(
        @Header("Authorization") token: String
    ): Call<Profile>

    @GET("markets/products/{id}/{product_id}")
    fun getMarketProfileProducts(
        @Header("Authorization") token: String,
        @Path("id") id: Int,
        @Path("product_id") productId: Int
    ): Call<Product>

    /**
     * The search text is sent in the form field named searchToken.
     */
    @FormUrlEncoded
    @POST("markets/search")
    fun searchMarket(
        @Header("Authorization") token: String,
        @Field("searchToken") search: String
    ): Call<Filter>

    @GET("markets/new/products/have_discount/{id}")
    fun getMarketProfileOffers(
        @Header("Authorization") token: String,
        @Path("id") id: Int
    ): Call<Product>

    @GET("markets/favorite/{id}")
    fun setMarketFavorite(
        @Header("Authorization") token: String,
        @Path("id") id: Int
    ): Call<ResponseBody>


    @GET("markets/chat")
    fun getChatList(
        @Header("Authorization") token: String
    ): Call<Chat>


    /**
     * Retrofit binds arguments by annotation, so path values may come after a field in the list. A
     * null message is left out of the body.
     */
    @FormUrlEncoded
    @POST("markets/{market_id}/messages/send/{conversation_id}")
    fun sendMarketMessages(
        @Header("Authorization") token: String,
        @Path("market_id") id: Int,
        @Field("message") message: String?,
        @Path("conversation_id") conversationId: Int
    ): Call<ResponseBody>


    @GET("markets/{market_id}/messages/{conversation_id}")
    fun getMarketMessages(
        @Header("Authorization") token: String,
        @Path("market_id") id: Int,
        @Path("conversation_id") cid: Int?
    ): Call<Message>


    /**
     * The parameter named email fills the telegram part. Every text part is required, while logo,
     * cover and catalog may be null and are then omitted.
     */
    @Multipart
    @POST("users/market/save")
    fun addUserMarket(
        @Header("Authorization") token: String,

        @Part("title") title: RequestBody,
        @Part("banner") banner: RequestBody,
        @Part("description") description: RequestBody,
        @Part("phone1") phone1: RequestBody,
        @Part("phone2") phone2: RequestBody,
        @Part("telegram") email: RequestBody,
        @Part("website") website: RequestBody,
        @Part("address") address: RequestBody,
        @Part("type") type: RequestBody,

        @Part logo: MultipartBody.Part?,
        @Part cover: MultipartBody.Part?,
        @Part catalog: MultipartBody.Part?
    ): Call<ResponseBody>


    /**
     * Mirrors addUserMarket with the market id in the path, except that the second file part is
     * marketPictures instead of cover.
     */
    @Multipart
    @POST("markets/edit/{id}")
    fun updateMarket(
        @Header("Authorization") token: String,
        @Path("id") id: Int,

        @Part("title") title: RequestBody,
        @Part("banner") banner: RequestBody,
        @Part("description") description: RequestBody,
        @Part("phone1") phone1: RequestBody,
        @Part("phone2") phone2: RequestBody,
        @Part("telegram") email: RequestBody,
        @Part("website") website: RequestBody,
        @Part("address") address: RequestBody,
        @Part("type") type: RequestBody,

        @Part logo: MultipartBody.Part?,
        @Part marketPictures: MultipartBody.Part?,
        @Part catalog: MultipartBody.Part?
    ): Call<ResponseBody>

}
