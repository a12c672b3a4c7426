/*
 * Gson type token carrying RainAlert, used to decode the stored rain alert.
 */
package io.dailyweather.weather.forecast.helper

import com.google.gson.reflect.TypeToken

import io.dailyweather.weather.forecast.core.RainAlert

class RainAlertTypeToken internal constructor() : TypeToken<RainAlert>()
