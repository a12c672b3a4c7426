/*
 * Pressure units; toString gives display labels, and convertValueForPressure scales to each.
 */
package io.dailyweather.weather.forecast.utils

enum class UnitPressure {
    MMHG, INHG, PSI, BAR, MBAR, KPA;

    override fun toString(): String {
        return when (this) {
            MMHG -> "mmHg"
            INHG -> "inHg"
            PSI -> "psi"
            BAR -> "bar"
            MBAR -> "mBar"
            KPA -> "kPa"
        }
    }
}
