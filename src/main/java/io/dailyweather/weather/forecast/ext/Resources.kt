package io.dailyweather.weather.forecast.ext

import android.content.Context

fun Context.readTextFromAssets(fileName: String): String =
    assets.open(fileName).bufferedReader().use { it.readText() }

/**
 * The id of this app's resource of the given type ("drawable", "string", ...) by name, or 0.
 */
fun Context.findResourceByName(name: String, type: String): Int =
    resources.getIdentifier(name, type, packageName)
