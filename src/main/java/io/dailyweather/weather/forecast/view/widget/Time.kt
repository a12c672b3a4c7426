package io.dailyweather.weather.forecast.view.widget

/**
 * A time of day, as the notification settings store it.
 */
data class Time(var hour: Int, var minute: Int)
