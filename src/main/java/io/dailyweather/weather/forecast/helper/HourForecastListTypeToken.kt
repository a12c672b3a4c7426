/*
 * Gson type token carrying List<HourForecast>, used to decode stored hourly forecast arrays.
 */
package io.dailyweather.weather.forecast.helper

import com.google.gson.reflect.TypeToken

import io.dailyweather.weather.forecast.core.HourForecast

class HourForecastListTypeToken internal constructor() : TypeToken<List<HourForecast>>()
