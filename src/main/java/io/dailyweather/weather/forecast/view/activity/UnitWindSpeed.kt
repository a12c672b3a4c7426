/*
 * Wind speed units; UnitSpeed names lowercased must match these for valueOf.
 */
package io.dailyweather.weather.forecast.view.activity

enum class UnitWindSpeed {
    kmh, mph, fth, inh, nmh, ms
}
