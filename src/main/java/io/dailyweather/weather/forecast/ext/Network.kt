package io.dailyweather.weather.forecast.ext

import android.content.Context
import io.dailyweather.weather.forecast.utils.Common

/**
 * True when the device has a connected network, as Common.isConnected reports it.
 */
fun networkAvaiable(context: Context): Boolean = Common.isConnected(context)
