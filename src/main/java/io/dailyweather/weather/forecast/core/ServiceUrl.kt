package io.dailyweather.weather.forecast.core

/**
 * The one setting: the system property "weather.service.url" (a base URL such as
 * http://127.0.0.1:8080/) points every outside service at it; unset, each keeps its own address.
 */
fun serviceUrl(own: String): String = System.getProperty("weather.service.url") ?: own
