/*
 * Accepts a day only when its whole real-feel span sits within the bounds: the lowest real-feel
 * must be at least min and the highest at most max. With bounds 10..25, a day running 12 to 27
 * fails.
 */
package io.dailyweather.weather.forecast.smartforecasts.filter

import android.content.Context
import com.google.gson.annotations.SerializedName
import io.dailyweather.weather.forecast.core.Aqi
import io.dailyweather.weather.forecast.core.DayForecast
import io.dailyweather.weather.forecast.core.HourForecast

class RealFeelFilter(@SerializedName("min") private val min: Int, @SerializedName("max") private val max: Int): FilterDayForecast {

    override fun matchCondition(forecast: DayForecast, hourForecast: HourForecast, aqi: Aqi): Boolean {
        return forecast.realFeelTemperature.minimum.value >= min && forecast.realFeelTemperature.maximum.value <= max
    }

    override fun getUnit(context: Context): String = "\u00B0"

}
