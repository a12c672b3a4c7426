package io.dailyweather.weather.forecast.utils

import android.content.Context
import android.os.Build

object DeviceUtil {
    /**
     * True on Xiaomi phones, whose MIUI shows custom notifications in less room.
     */
    @JvmStatic
    fun isMiui(context: Context): Boolean = Build.MANUFACTURER.equals("Xiaomi", ignoreCase = true)
}
