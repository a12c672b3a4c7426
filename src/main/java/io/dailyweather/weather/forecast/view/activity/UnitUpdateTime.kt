/*
 * Update interval choices: three fixed hour spans plus AUTO.
 */
package io.dailyweather.weather.forecast.view.activity

enum class UnitUpdateTime {
    _6h, _12h, _24h, AUTO
}
