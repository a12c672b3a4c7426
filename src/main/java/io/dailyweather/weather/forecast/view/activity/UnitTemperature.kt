/*
 * Temperature units; the settings screen puts F on button 0 and C on button 1.
 */
package io.dailyweather.weather.forecast.view.activity

enum class UnitTemperature {
    C, F
}
