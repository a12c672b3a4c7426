package io.dailyweather.weather.forecast.ext

import android.content.Context
import android.util.DisplayMetrics
import android.view.WindowManager

/**
 * Width of the screen in pixels.
 */
fun screenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

/**
 * Full height of the display in pixels, status and navigation bars included.
 */
fun screenHeight(context: Context): Int {
    val metrics = DisplayMetrics()
    (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.getRealMetrics(metrics)
    return metrics.heightPixels
}

fun statusBarHeight(context: Context): Int = androidDimension(context, "status_bar_height")

fun navigationBarHeight(context: Context): Int = androidDimension(context, "navigation_bar_height")

/**
 * Whether the system shows an on-screen navigation bar.
 */
fun hasNavigationBar(context: Context): Boolean {
    val id = context.resources.getIdentifier("config_showNavigationBar", "bool", "android")
    return id > 0 && context.resources.getBoolean(id)
}

/**
 * A system dimension in pixels, or 0 when the system does not define it.
 */
private fun androidDimension(context: Context, name: String): Int {
    val id = context.resources.getIdentifier(name, "dimen", "android")
    return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
}

fun Context.dpToPx(dp: Float): Float = dp * resources.displayMetrics.density
