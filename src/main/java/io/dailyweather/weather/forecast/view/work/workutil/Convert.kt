/*
 * Formats epoch seconds as HH:mm:ss; multiplies by 1000 because Date takes milliseconds.
 */
package io.dailyweather.weather.forecast.view.work.workutil

import java.text.SimpleDateFormat
import java.util.Date

fun toTime(time: Long): String {
    val netDate = Date(time * 1000)
    val sdf = SimpleDateFormat("HH:mm:ss")
    return sdf.format(netDate)
}
