/*
 * Accepts a day whose daytime precipitation probability falls inside min..max, both bounds
 * included, with Gson mapping them from "min" and "max". If min exceeds max, the range is empty
 * and no day matches.
 */
package io.dailyweather.weather.forecast.smartforecasts.filter

import android.content.Context
import com.google.gson.annotations.SerializedName
import io.dailyweather.weather.forecast.core.Aqi
import io.dailyweather.weather.forecast.core.DayForecast
import io.dailyweather.weather.forecast.core.HourForecast

class PrecipitationFilter(@SerializedName("min") private val min: Int, @SerializedName("max") private val max: Int): FilterDayForecast {

    override fun matchCondition(forecast: DayForecast, hourForecast: HourForecast, aqi: Aqi): Boolean {
        return forecast.day.precipitationProbability in min..max
    }

    override fun getUnit(context: Context): String = "%%"

}
