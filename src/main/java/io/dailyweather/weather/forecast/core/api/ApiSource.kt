/*
 * Each constant supplies its Loader through a getter, so WEATHER_CHANNEL calls
 * WeatherChannelApiLoader.getInstance() on every access.
 */
package io.dailyweather.weather.forecast.core.api

enum class ApiSource {
    WEATHER_CHANNEL {
        override val loader: Loader
            get() = WeatherChannelApiLoader.getInstance()
    };

    abstract val loader: Loader
}
