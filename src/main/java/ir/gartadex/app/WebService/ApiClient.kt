package ir.gartadex.app.WebService

import ir.gartadex.app.Helper.Helper

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ApiClient {
    private var retrofit: Retrofit? = null

    /**
     * Built on first access and reused after that. Retrofit requires Helper.SiteURL to end with
     * "/".
     */
    val client: Retrofit
        get() {
            if (retrofit == null) {
                retrofit = Retrofit.Builder()
                        .baseUrl(Helper.SiteURL)
                        .addConverterFactory(GsonConverterFactory.create())
                        .build()
            }
            return retrofit!!
        }
}
