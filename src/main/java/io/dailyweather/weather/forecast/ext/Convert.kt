/*
 * Converts whole degrees between scales; for example, 20 °C gives 20 × 9 / 5 + 32 = 68.0 °F.
 */
package io.dailyweather.weather.forecast.ext

fun convertCelsiusToFahrenheit(celsius: Int): Float = celsius * 9f / 5f + 32f

fun convertFahrenheitToCelsius(fahrenheit: Int): Float = (fahrenheit - 32) * 5f / 9f
