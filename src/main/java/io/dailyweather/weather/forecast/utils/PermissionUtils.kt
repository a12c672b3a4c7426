package io.dailyweather.weather.forecast.utils

import android.content.Context
import android.provider.Settings

object PermissionUtils {
    /**
     * Whether the app may draw over other apps (the unlock popup needs it).
     */
    @JvmStatic
    fun canDrawOverlays(context: Context): Boolean = Settings.canDrawOverlays(context)
}
