/*
 * Marker annotation with SOURCE retention, so compiled classes never carry it.
 */
package io.dailyweather.weather.forecast.core

import kotlin.annotation.AnnotationRetention

@Retention(AnnotationRetention.SOURCE)
annotation class HourForecastType
