/*
 * Builds one shared Retrofit client for the weather service on first request and keeps it in a
 * private field. Four helpers map an air-quality index to color and string resources, and all of
 * them use the same thresholds of 50, 100, 150, 200 and 250. getInstance is the only way to obtain
 * the Api. Every endpoint in Api returns a Call of raw JsonObject, which the Gson converter
 * produces, and each builds API_KEY and fixed format flags into its path.
 */
package io.dailyweather.weather.forecast.core.api

import android.content.Context

import androidx.core.content.ContextCompat

import com.google.gson.JsonObject

import io.dailyweather.weather.forecast.R
import io.dailyweather.weather.forecast.core.ToolUtils
import io.dailyweather.weather.forecast.core.serviceUrl

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Api de los canales de clima.
 * Cliente Retrofit para la API del tiempo.
 */
object WeatherChannelApi {


    const val API_KEY = "YOUR_API_KEY"

    /**
     * Assigned only inside getInstance after an isInitialized check, so the client is built at
     * most once.
     */
    private lateinit var api: Api

    /** Obtenga una instancia de Api.  */
    @Synchronized
    fun getInstance(): Api {
        // The method is @Synchronized, so two threads making the first call cannot both see the
        // field unset and build two clients.
        if (!::api.isInitialized) {
            val builder = OkHttpClient.Builder()
            val loggingInterceptor = HttpLoggingInterceptor()
            // Level NONE makes this interceptor log nothing, so request and response details are
            // not printed.
            loggingInterceptor.level = HttpLoggingInterceptor.Level.NONE
            builder.addInterceptor(loggingInterceptor)
            // Every Api path starts with a slash, so Retrofit resolves it against the host of this
            // base URL and ignores any path the base URL carries.
            api = Retrofit.Builder()
                .baseUrl(serviceUrl("https://" + ToolUtils.decode("af130c5bb534b38d8ad5bff33da094dd")))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .client(builder.build())
                .build()
                .create(Api::class.java)
        }
        return api
    }

    /**
     * Buckets are inclusive upper bounds checked in rising order. For example, 120 fails the <=50
     * and <=100 checks and passes <=150, giving aiq_150. Any value above 250 gets aiq_300, and any
     * value at or below 50, negatives included, gets aiq_50.
     */
    fun getColorAqi(context: Context, aqiNum: Int): Int {
        if (aqiNum <= 50) {
            return ContextCompat.getColor(context, R.color.aiq_50)
        } else if (aqiNum <= 100) {
            return ContextCompat.getColor(context, R.color.aiq_100)
        } else if (aqiNum <= 150) {
            return ContextCompat.getColor(context, R.color.aiq_150)
        } else if (aqiNum <= 200) {
            return ContextCompat.getColor(context, R.color.aiq_200)
        } else if (aqiNum <= 250) {
            return ContextCompat.getColor(context, R.color.aiq_250)
        }
        return ContextCompat.getColor(context, R.color.aiq_300)
    }

    /**
     * Uses the same thresholds as getColorAqi but picks the _new colors. Keep all four helpers in
     * step so a color and its text fall in the same bucket.
     */
    fun getColorAqiNew(context: Context, aqiNum: Int): Int {
        if (aqiNum <= 50) {
            return ContextCompat.getColor(context, R.color.aiq_50_new)
        } else if (aqiNum <= 100) {
            return ContextCompat.getColor(context, R.color.aiq_100_new)
        } else if (aqiNum <= 150) {
            return ContextCompat.getColor(context, R.color.aiq_150_new)
        } else if (aqiNum <= 200) {
            return ContextCompat.getColor(context, R.color.aiq_200_new)
        } else if (aqiNum <= 250) {
            return ContextCompat.getColor(context, R.color.aiq_250_new)
        }
        return ContextCompat.getColor(context, R.color.aiq_300_new)
    }

    /**
     * Returns a string resource id, not text, and the caller resolves it with a Context. For
     * example, 250 still matches <=250 and yields aiq_state_250, while 251 falls through to
     * aiq_state_300.
     */
    fun getStateAqi(aqiNum: Int): Int {
        if (aqiNum <= 50) {
            return R.string.aiq_state_50
        } else if (aqiNum <= 100) {
            return R.string.aiq_state_100
        } else if (aqiNum <= 150) {
            return R.string.aiq_state_150
        } else if (aqiNum <= 200) {
            return R.string.aiq_state_200
        } else if (aqiNum <= 250) {
            return R.string.aiq_state_250
        }
        return R.string.aiq_state_300
    }

    /**
     * Always picks the same bucket as getStateAqi. For example, 75 gives aiq_state_detail_100 here
     * and aiq_state_100 there.
     */
    fun getStateDetailAqi(aqiNum: Int): Int {
        if (aqiNum <= 50) {
            return R.string.aiq_state_detail_50
        } else if (aqiNum <= 100) {
            return R.string.aiq_state_detail_100
        } else if (aqiNum <= 150) {
            return R.string.aiq_state_detail_150
        } else if (aqiNum <= 200) {
            return R.string.aiq_state_detail_200
        } else if (aqiNum <= 250) {
            return R.string.aiq_state_detail_250
        }
        return R.string.aiq_state_detail_300
    }


    /** Aquí es donde definimos métodos REST. This is where we define REST methods.  */
    interface Api {

        @GET("/v3/aggcommon/v3-wx-globalAirQuality;v3-wx-lightning-15minute-mobile;v3-location-point?apiKey=" + API_KEY + "&format=json&scale=EPA")
        fun cityByCountryCode(
            @Query("geocode") location: String, @Query("language") lang: String,
            @Query("units") unit: String
        ): Call<JsonObject>

        /**
         * The request always carries locationType=city. Retrofit URL-encodes name when it is sent
         * as the query parameter.
         */
        @GET("/v3/location/search?locationType=city&format=json&apiKey=" + API_KEY)
        fun searchCityByName(@Query("query") name: String, @Query("language") lang: String): Call<JsonObject>

        /**
         * Sends the same geocode and language pair as cityByCountryCode, but without the
         * air-quality and lightning segments and without a units parameter.
         */
        @GET("/v3/location/point?format=json&apiKey=" + API_KEY)
        fun cityByGeocode(@Query("geocode") location: String, @Query("language") lang: String): Call<JsonObject>

        /**
         * Takes the same three query parameters as weatherHourly and weatherDaily and differs from
         * them only in the middle segment, which here is current observations.
         */
        @GET("/v3/aggcommon/v3-wx-globalAirQuality;v3-wx-observations-current;v3-wx-lightning-15minute-mobile?apiKey=" + API_KEY + "&format=json&scale=EPA")
        fun currentWeather(
            @Query("geocode") location: String, @Query("language") lang: String,
            @Query("units") unit: String
        ): Call<JsonObject>

        /**
         * The segment asks for the 10-day hourly forecast, while weatherDaily asks for the 15-day
         * daily one.
         */
        @GET("/v3/aggcommon/v3-wx-globalAirQuality;v3-wx-forecast-hourly-10day;v3-wx-lightning-15minute-mobile?apiKey=" + API_KEY + "&format=json&scale=EPA")
        fun weatherHourly(
            @Query("geocode") location: String, @Query("language") lang: String,
            @Query("units") unit: String
        ): Call<JsonObject>

        @GET("/v3/aggcommon/v3-wx-globalAirQuality;v3-wx-forecast-daily-15day;v3-wx-lightning-15minute-mobile?apiKey=" + API_KEY + "&format=json&scale=EPA")
        fun weatherDaily(
            @Query("geocode") location: String, @Query("language") lang: String,
            @Query("units") unit: String
        ): Call<JsonObject>

        /**
         * Takes no units parameter, only geocode and language.
         */
        @GET("/v3/alerts/headlines?format=json&apiKey=" + API_KEY)
        fun alert(@Query("geocode") location: String, @Query("language") lang: String): Call<JsonObject>

        /**
         * Unlike the v3 calls, v1 endpoints put latitude and longitude into the path as two
         * strings instead of one geocode query, and Retrofit URL-encodes each path value.
         */
        @GET("/v1/geocode/{lat}/{lon}/forecast/nowcast.json?apiKey=" + API_KEY)
        fun requestNotification(
            @Path("lat") latitude: String,
            @Path("lon") longitude: String,
            @Query("units") units: String,
            @Query("language") language: String
        ): Call<JsonObject>

        /**
         * Uses the same v1 path scheme as requestNotification but takes no units parameter.
         */
        @GET("/v1/geocode/{lat}/{lon}/forecast/fifteenminute.json?apiKey=" + API_KEY)
        fun fifteenMinute(
            @Path("lat") latitude: String,
            @Path("lon")
            longitude: String,
            @Query("language") language: String
        ): Call<JsonObject>

        /**
         * day is declared before method even though {method} comes first in the URL. Retrofit
         * matches path values by name, so callers must follow the argument order, not the URL
         * order.
         */
        @GET("/v2/indices/{method}/daypart/{day}?format=json&apiKey=" + API_KEY)
        fun requestHealthCare(
            @Path("day") day: String,
            @Path("method") method: String,
            @Query("geocode") geoCode: String,
            @Query("language") language: String
        ): Call<JsonObject>

        /**
         * units=e is fixed in the path here instead of being passed in, so every call sends the
         * same units value.
         */
        @GET("/v3/aggcommon/v3-wx-globalAirQuality;v3-wx-lightning-15minute-mobile?units=e&scale=EPA&format=json&apiKey=" + API_KEY)
        fun aiqFeed(
            @Query("geocode") geoCode: String, @Query("language") language: String
        ): Call<JsonObject>

        /**
         * Arguments go language then units, the reverse of requestNotification. Both are String,
         * so swapping them at a call site still compiles.
         */
        @GET("/v1/geocode/{lat}/{lon}/forecast/wwir.json?apiKey=" + API_KEY)
        fun alertRainDay(
            @Path("lat") latitude: String,
            @Path("lon") longitude: String,
            @Query("language") language: String,
            @Query("units") units: String
        ): Call<JsonObject>
    }
}
