/*
 * Filters a day by air quality: matchCondition passes when the AQI reading is at most max,
 * whatever the day and hour forecasts say, and getUnit returns an empty unit.
 */
package io.dailyweather.weather.forecast.smartforecasts.filter

import android.content.Context
import com.google.gson.annotations.SerializedName
import io.dailyweather.weather.forecast.core.Aqi
import io.dailyweather.weather.forecast.core.DayForecast
import io.dailyweather.weather.forecast.core.HourForecast

class AqiFilter(@SerializedName("min") private val min: Int, @SerializedName("max") private val max: Int): FilterDayForecast {

    override fun matchCondition(forecast: DayForecast, hourForecast: HourForecast, aqi: Aqi): Boolean {
        return aqi.airQualityIndex <= max
    }

    override fun getUnit(context: Context): String = ""

}
