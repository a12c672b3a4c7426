/*
 * Fetches weather data from WeatherChannelApi and maps the JSON replies into FifteenMinute, Alert
 * and RainAlert objects, or passes current conditions on to WallpaperUpdateWorker. Each request is
 * executed synchronously on the calling thread, so callers must not run these functions on the UI
 * thread. Most failures, including a null body, are caught and turned into an empty list or a
 * blank RainAlert. Callers therefore cannot tell a failed request from a reply with no data.
 */
package io.dailyweather.weather.forecast.view.work.workutil

import android.content.Context
import android.util.Log
import android.view.View
import android.widget.Button

import io.dailyweather.weather.forecast.R
import io.dailyweather.weather.forecast.core.Alert
import io.dailyweather.weather.forecast.core.City
import io.dailyweather.weather.forecast.core.FifteenMinute
import io.dailyweather.weather.forecast.core.RainAlert
import io.dailyweather.weather.forecast.core.api.WeatherChannelApi
import io.dailyweather.weather.forecast.ext.networkAvaiable
import io.dailyweather.weather.forecast.task.worker.WallpaperUpdateWorker
import io.dailyweather.weather.forecast.utils.toFloat
import io.dailyweather.weather.forecast.utils.toInt
import io.dailyweather.weather.forecast.utils.toLong
import io.dailyweather.weather.forecast.utils.toString
import io.dailyweather.weather.forecast.utils.configLanguage
import io.dailyweather.weather.forecast.utils.unit

import java.util.Locale

/**
 * Field conversion goes through the utils toString, toLong, toInt and toFloat helpers, so a
 * missing field is handled by those helpers rather than throwing here.
 */
fun requestFifteenApi(latitude: Float, longitude: Float): List<FifteenMinute> {
    try {
        val result = WeatherChannelApi.getInstance()
            .fifteenMinute(latitude.toString(), longitude.toString(), configLanguage)
            .execute().body()!!
        val jsonArray = result.getAsJsonArray("forecasts")
        val listFifteenMinute = ArrayList<FifteenMinute>()

        // Entries are added in the same order as the forecasts array, so the list follows the
        // server's ordering.
        for (i in 0 until jsonArray.size()) {
            val jsonObject = jsonArray.get(i).asJsonObject
            listFifteenMinute.add(
                FifteenMinute(
                    toString(jsonObject.get("expire_time_gmt")),
                    toLong(jsonObject.get("fcst_valid")),
                    toString(jsonObject.get("fcst_valid_local")),
                    toString(jsonObject.get("day_ind")),
                    toInt(jsonObject.get("temp")),
                    toInt(jsonObject.get("feels_like")),
                    toInt(jsonObject.get("icon_code")),
                    toString(jsonObject.get("dow")),
                    toString(jsonObject.get("phrase_32char")),
                    toString(jsonObject.get("precip_type")),
                    toFloat(jsonObject.get("precip_rate"))

                )
            )
        }
        return listFifteenMinute
    } catch (e: Exception) {
        e.printStackTrace()
        return listOf()
    }

}

/**
 * The strict asString, asInt and asLong accessors throw on a missing or JSON-null field. One
 * incomplete alert therefore makes the whole call return an empty list rather than just skipping
 * that alert.
 */
fun requestAlertApi(latitude: Float, longitude: Float): List<Alert> {
    try {
        val result =
            WeatherChannelApi.getInstance().alert("$latitude,$longitude", configLanguage)
                .execute().body()!!
        val jsonArray = result.getAsJsonArray("alerts")
        val listAlerts = ArrayList<Alert>()
        for (i in 0 until jsonArray.size()) {
            val infoAlert = jsonArray.get(i).asJsonObject
            listAlerts.add(
                Alert(
                    infoAlert.get("detailKey").asString,
                    infoAlert.get("messageTypeCode").asInt,
                    infoAlert.get("messageType").asString,
                    infoAlert.get("productIdentifier").asString,
                    infoAlert.get("phenomena").asString,
                    infoAlert.get("significance").asString,
                    infoAlert.get("eventTrackingNumber").asLong,
                    infoAlert.get("eventDescription").asString,
                    infoAlert.get("severityCode").asInt,
                    infoAlert.get("severity").asString,
                    infoAlert.get("expireTimeLocal").asString,
                    infoAlert.get("expireTimeUTC").asLong,
                    infoAlert.get("ianaTimeZone").asString,
                    infoAlert.get("countryName").asString,
                    infoAlert.get("headlineText").asString,
                    infoAlert.get("source").asString,
                    infoAlert.get("issueTimeLocal").asString,
                    infoAlert.get("identifier").asString,
                    infoAlert.get("processTimeUTC").asLong
                )
            )
        }
        return listAlerts
    } catch (e: Exception) {
        e.printStackTrace()
        Log.e("WeatherWorker", "jsonArray Exception${e.printStackTrace()}")

        Log.e("WeatherWorker", "jsonArray Exception${e.message}")

        return listOf()
    }

}

fun requestRainAlertDayApi(latitude: Float, longitude: Float): RainAlert {
    try {
        // Only "C" selects "h"; any other unit value, for example "F", selects "e".
        val unitCode: String = if (unit == "C") "h" else "e"

        val result = WeatherChannelApi.getInstance()
            .alertRainDay(latitude.toString(), longitude.toString(), configLanguage, unitCode)
            .execute().body()!!.getAsJsonObject("forecast")

        return RainAlert(
            toString(result.get("expire_time_gmt")),
            toLong(result.get("fcst_valid")),
            toString(result.get("fcst_valid_local")),
            toInt(result.get("overall_type")),
            toString(result.get("phrase")),
            toString(result.get("terse_phrase")),
            toString(result.get("precip_day")),
            toString(result.get("precip_time_24hr")),
            toString(result.get("precip_time_12hr"))
        )
    } catch (e: Exception) {
        e.printStackTrace()
        // This fallback uses empty strings and zeros, so callers must check its fields to detect a
        // failure.
        return RainAlert("", 0, "", 0, "", "", "", "", "")
    }

}
/**
 * Passes a null view, so no button is updated after the wallpaper refresh.
 */
fun requestApiUpdateWallpaper(context: Context, city: City) {
    requestApiUpdateWallpaper(context, city, null)
}
fun requestApiUpdateWallpaper(context: Context, city: City, view: View?) {
    // When no network is available, nothing is requested and the view is not touched.
    if (networkAvaiable(context)) {
        // geoPosition is dereferenced outside the try block, so a city without a position throws
        // to the caller.
        val latitude = city.geoPosition!!.latitude
        val longitude = city.geoPosition!!.longitude
        Log.d("----->www", "requestApiUpdateWallpaper")
        val unitCode: String = if (unit == "C") "h" else "e"

        try {
            val result = WeatherChannelApi.getInstance()
                .currentWeather("$latitude,$longitude", Locale.getDefault().language, unitCode)
                .execute().body()!!.getAsJsonObject("v3-wx-observations-current")

            val dayOfWeek: String = result.get("dayOfWeek").asString
            val dayOrNight: String = result.get("dayOrNight").asString
            val iconCode: Int = result.get("iconCode").asInt
            val validTimeLocal: String = result.get("validTimeLocal").asString
            // The wallpaper is updated, and the view re-enabled, only when all four fields parse.
            // On any exception the button keeps whatever state the caller gave it.
            updateWallpaper(context, view, dayOfWeek, dayOrNight, iconCode, validTimeLocal)
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("----->www", "exception ${e.printStackTrace()}")
        }
    }
}

private fun updateWallpaper(
    context: Context,
    view: View?,
    dayOfWeek: String,
    dayOrNight: String,
    iconCode: Int,
    validTimeLocal: String
) {
    Log.d("----->www-2", "requestApiUpdateWallpaper")
    WallpaperUpdateWorker.updateWallpaper(dayOfWeek, dayOrNight, iconCode, validTimeLocal)
    // post runs the block on the view's UI thread, because this function is called from the
    // request's worker thread. The view must be a Button, or the cast fails inside the posted
    // block.
    view?.post { (view as Button).apply { text = context.getString(R.string.settings_update_wallpaper_now); isEnabled = true } }
}
