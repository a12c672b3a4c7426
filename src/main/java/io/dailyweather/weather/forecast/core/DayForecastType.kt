/*
 * Declares a marker annotation that is kept only in source.
 */
package io.dailyweather.weather.forecast.core

@Retention(AnnotationRetention.SOURCE)
annotation class DayForecastType
