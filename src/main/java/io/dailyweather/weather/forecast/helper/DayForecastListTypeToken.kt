/*
 * Gson type token carrying MutableList<DayForecast>, used to decode stored daily forecasts.
 */
package io.dailyweather.weather.forecast.helper

import com.google.gson.reflect.TypeToken

import io.dailyweather.weather.forecast.core.DayForecast

class DayForecastListTypeToken internal constructor() : TypeToken<MutableList<DayForecast>>()
