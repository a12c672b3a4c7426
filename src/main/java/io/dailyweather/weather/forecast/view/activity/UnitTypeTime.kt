/*
 * Time formats; the leading underscores let the names start with digits.
 */
package io.dailyweather.weather.forecast.view.activity

enum class UnitTypeTime {
    _12h, _24h
}
