/*
 * Speed units, KMH by default; toString returns the short display labels.
 */
package io.dailyweather.weather.forecast.utils

enum class UnitSpeed {
    KMH,
    MPH,
    MS;

    override fun toString(): String {
        return when (this) {
            KMH -> "km/h"
            MPH -> "mph"
            MS -> "m/s"
        }
    }
}
