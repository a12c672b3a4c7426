/*
 * Accepts a day whose daytime cloud cover lies in the inclusive range min..max, which Gson reads
 * from the JSON keys "min" and "max". With min 20 and max 60, a value of 60 passes and 61 fails.
 */
package io.dailyweather.weather.forecast.smartforecasts.filter

import android.content.Context
import com.google.gson.annotations.SerializedName
import io.dailyweather.weather.forecast.core.Aqi
import io.dailyweather.weather.forecast.core.DayForecast
import io.dailyweather.weather.forecast.core.HourForecast

class CloudCoverFilter(@SerializedName("min") private val min: Int, @SerializedName("max") private val max: Int): FilterDayForecast {

    override fun matchCondition(forecast: DayForecast, hourForecast: HourForecast, aqi: Aqi): Boolean {
        return forecast.day.cloudCover in min..max
    }

    override fun getUnit(context: Context): String = "%%"

}
