/*
 * Formats sunrise and sunset labels alike, as a two-digit zero-padded hour and minute joined by a
 * colon; hour 7 and minute 5 give 07:05, with digits taken from the default locale.
 */
package io.dailyweather.weather.forecast.view.fragment

import io.dailyweather.weather.forecast.view.widget.SunriseSunsetView
import io.dailyweather.weather.forecast.view.widget.Time
import java.util.Locale

class SunriseSunsetLabelFormatter : SunriseSunsetView.SunriseSunsetLabelFormatter {

    override fun formatSunriseLabel(sunrise: Time): String {
        return formatLabel(sunrise)
    }

    override fun formatSunsetLabel(sunset: Time): String {
        return formatLabel(sunset)
    }

    private fun formatLabel(time: Time): String {
        return String.format(Locale.getDefault(), "%02d:%02d", time.hour, time.minute)
    }
}
