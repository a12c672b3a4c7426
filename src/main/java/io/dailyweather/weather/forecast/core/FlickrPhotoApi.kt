/*
 * Lazily builds a single shared Retrofit client for a Flickr photo search call that returns raw
 * Gson JSON. getInstance is synchronized on the object, so concurrent first callers cannot build
 * two clients. Every later call returns the cached one.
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

object FlickrPhotoApi {
    interface Api {
        /**
         * The fixed search options live in the path string. Only the keyword is added per call, as
         * the text query parameter.
         */
        @GET("/services/rest/?method=flickr.photos.search&api_key=YOUR_FLICKR_API_KEY&geo_context=2&tags=landscape&privacy_filter=1&content_type=1&format=json&nojsoncallback=1&accuracy=6&content_type=1")
        fun findPhotos(@Query("text") keyword: String): Call<JsonObject?>
    }

    private var api: Api? = null

    @Synchronized
    fun getInstance(): Api {
        if (api == null) {
          val httpClientBuilder = OkHttpClient.Builder()

          val loggingInterceptor = HttpLoggingInterceptor()
          // Level NONE makes the interceptor log nothing, even though it stays in the chain.
          loggingInterceptor.level = HttpLoggingInterceptor.Level.NONE
          httpClientBuilder.addInterceptor(loggingInterceptor)

          api = Retrofit.Builder()
                .baseUrl(serviceUrl("https://api.flickr.com"))
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClientBuilder.build())
                .build()
                .create(Api::class.java)
        }
      // Not null at this point, because the branch above assigned api while the lock was held.
      return api!!
    }
}
