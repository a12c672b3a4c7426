/*
 * Contract for day filters: matchCondition decides from a day forecast, an hour forecast and an
 * AQI reading, and getUnit gives the display suffix.
 */
package io.dailyweather.weather.forecast.smartforecasts.filter

import android.content.Context
import io.dailyweather.weather.forecast.core.Aqi
import io.dailyweather.weather.forecast.core.DayForecast
import io.dailyweather.weather.forecast.core.HourForecast

interface FilterDayForecast {
    fun matchCondition(forecast: DayForecast, hourForecast: HourForecast, aqi: Aqi): Boolean
    fun getUnit(context: Context): String
}
