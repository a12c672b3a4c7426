/*
 * Accepts a day only when both its minimum and its maximum temperature lie within min..max. Bounds
 * of 5..20 accept a day running 7 to 18 and reject one running 3 to 18. The unit is a degree sign
 * followed by the name of the unit that getUnitTempt returns.
 */
package io.dailyweather.weather.forecast.smartforecasts.filter

import android.content.Context
import com.google.gson.annotations.SerializedName
import io.dailyweather.weather.forecast.core.Aqi
import io.dailyweather.weather.forecast.core.DayForecast
import io.dailyweather.weather.forecast.core.HourForecast
import io.dailyweather.weather.forecast.utils.getUnitTempt

class TemperatureFilter(@SerializedName("min") private val min: Int, @SerializedName("max") private val max: Int): FilterDayForecast {

    override fun matchCondition(forecast: DayForecast, hourForecast: HourForecast, aqi: Aqi): Boolean {
        return forecast.temperature.minimum.value >= min && forecast.temperature.maximum.value <= max
    }

    override fun getUnit(context: Context): String = "\u00B0" + context.getUnitTempt().name

}
