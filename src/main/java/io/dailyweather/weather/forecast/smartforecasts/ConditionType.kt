/*
 * Lists the kinds of condition a smart forecast can filter on, with each constant supplying the
 * string resource for its label through title. getConditionByName maps names from the conditions
 * asset to these constants.
 */
package io.dailyweather.weather.forecast.smartforecasts

import io.dailyweather.weather.forecast.R
import java.util.Locale

enum class ConditionType {

    CLOUDCOVER {
        override val title: Int
            get() = R.string.cloudcover
    },
    PRECIPITATION {
        override val title: Int
            get() = R.string.precipitation
    },
    REALFEEL {
        override val title: Int
            get() = R.string.realfeel
    },
    TEMPERATURE {
        override val title: Int
            get() = R.string.temperature
    },
    WINDSPEED {
        override val title: Int
            get() = R.string.windspeed
    },
    AQI {
        override val title: Int
            get() = R.string.air_quality
    };

    abstract val title: Int
}

/**
 * Uppercasing with Locale.ROOT maps "aqi" to AQI on any device locale; a name that matches no
 * constant makes valueOf throw IllegalArgumentException.
 */
fun getConditionByName(name: String) = ConditionType.valueOf(name.toUpperCase(Locale.ROOT))
