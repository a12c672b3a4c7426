/*
 * Gson type token carrying List<Alert>, used to decode stored alert JSON arrays.
 */
package io.dailyweather.weather.forecast.helper

import com.google.gson.reflect.TypeToken

import io.dailyweather.weather.forecast.core.Alert

class AlertListTypeToken internal constructor() : TypeToken<List<Alert>>()
