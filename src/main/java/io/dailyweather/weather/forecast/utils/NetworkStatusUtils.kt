/*
 * A static wrapper for calling Common.isConnected from Java code.
 */
package io.dailyweather.weather.forecast.utils

import android.content.Context

object NetworkStatusUtils {
    @JvmStatic
    fun isNetworkAvaiable(context: Context): Boolean = Common.isConnected(context)
}
