/*
 * Distance units; MI divides kilometres by 1.60934 before display.
 */
package io.dailyweather.weather.forecast.utils

enum class UnitDistance {
    KM,MI
}
