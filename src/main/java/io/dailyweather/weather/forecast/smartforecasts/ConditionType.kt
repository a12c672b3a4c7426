package io.dailyweather.weather.forecast.smartforecasts

import io.dailyweather.weather.forecast.R

/**
 * Constant names must match the "condition" values in conditions.json once those are uppercased.
 * Each constant gives the string resource for its label.
 */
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
