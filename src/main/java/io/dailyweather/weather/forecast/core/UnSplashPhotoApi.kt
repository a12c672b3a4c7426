/*
 * Builds a Retrofit client for the Unsplash API once and returns the same Api proxy on later
 * calls. getInstance is synchronized, so threads racing on the first call still create only one
 * instance.
 */
package io.dailyweather.weather.forecast.core

import com.google.gson.JsonObject
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Query

object UnSplashPhotoApi {
    private var api: Api? = null

    @Synchronized
    fun getInstance(): Api {
        if (api == null) {
            val client = OkHttpClient.Builder()
            // At level NONE the interceptor is installed but logs nothing.
            val loggingInterceptor = HttpLoggingInterceptor().apply { level = HttpLoggingInterceptor.Level.NONE }
            client.addInterceptor(loggingInterceptor)
            api = Retrofit.Builder()
                    .baseUrl(serviceUrl("https://api.unsplash.com/"))
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(client.build())
                    .build()
                    .create(Api::class.java)
        }
        return api!!
    }

    interface Api {
        // change api key to the app access key of your own unsplash developer account
        // fetches up to 10 random portrait images
        @GET("photos/random?client_id=YOUR_UNSPLASH_ACCESS_KEY&orientation=portrait&count=10")
        fun findPhotos(@Query("query") query: String): Call<List<JsonObject>>

    }


}
