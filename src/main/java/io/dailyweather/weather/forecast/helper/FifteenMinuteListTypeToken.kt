/*
 * Gson type token carrying List<FifteenMinute>, used to decode stored fifteen-minute entries.
 */
package io.dailyweather.weather.forecast.helper

import com.google.gson.reflect.TypeToken

import io.dailyweather.weather.forecast.core.FifteenMinute

class FifteenMinuteListTypeToken internal constructor() : TypeToken<List<FifteenMinute>>()
