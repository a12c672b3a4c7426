/*
 * Accepts a day whose daytime wind speed value is between min and max, with both ends included.
 * Bounds of 10..30 accept 10 and 30 but reject 31. getUnit puts a space before the speed unit from
 * getUnitSpeed.
 */
package io.dailyweather.weather.forecast.smartforecasts.filter

import android.content.Context
import com.google.gson.annotations.SerializedName
import io.dailyweather.weather.forecast.core.Aqi
import io.dailyweather.weather.forecast.core.DayForecast
import io.dailyweather.weather.forecast.core.HourForecast
import io.dailyweather.weather.forecast.utils.getUnitSpeed

class WindSpeedFilter(@SerializedName("min") private val min: Int, @SerializedName("max") private val max: Int): FilterDayForecast {

    override fun matchCondition(forecast: DayForecast, hourForecast: HourForecast, aqi: Aqi): Boolean {
        return forecast.day.wind.speed.value >= min && forecast.day.wind.speed.value <= max
    }

    override fun getUnit(context: Context): String = " ".plus(getUnitSpeed())

}
