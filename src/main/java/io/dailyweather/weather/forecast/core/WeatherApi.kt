/*
 * Builds one Retrofit client on first use and returns the same Api from then on. All callers share
 * the one OkHttp client and Gson converter.
 */
package io.dailyweather.weather.forecast.core

import com.google.gson.JsonObject
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Location lookup by location key; its body carries the "GeoPosition" of the place.
 */
object WeatherApi {

    private lateinit var api: Api

    /**
     * Synchronized so two threads calling at once cannot both see the field unset and build two
     * clients.
     */
    @Synchronized
    fun getInstance(): Api {
        if (!::api.isInitialized) {
            val loggingInterceptor = HttpLoggingInterceptor()
            // Level NONE logs nothing. A higher level would print request lines, including the
            // apikey query.
            loggingInterceptor.level = HttpLoggingInterceptor.Level.NONE
            // serviceUrl is read only here, on the first call, so a later change to the property
            // does not reach an already built client.
            api = Retrofit.Builder()
                .baseUrl(serviceUrl("https://dataservice.accuweather.com/"))
                .addConverterFactory(GsonConverterFactory.create())
                .client(OkHttpClient.Builder().addInterceptor(loggingInterceptor).build())
                .build()
                .create(Api::class.java)
        }
        return api
    }

    interface Api {
        /**
         * The leading slash resolves the path from the host root, so any path in the base URL is
         * dropped.
         */
        @GET("/locations/v1/{key}")
        fun cityByCountryCode(@Path("key") key: String, @Query("apikey") apiKey: String): Call<JsonObject>
    }
}
