package io.dailyweather.weather.forecast.icon

import androidx.annotation.DrawableRes
import io.dailyweather.weather.forecast.utils.getResIdIcon

/**
 * The drawable for a weather icon code.
 */
@DrawableRes
fun getIconMain(icon: Int): Int = getResIdIcon(icon)
