package io.dailyweather.weather.forecast.core.api

/**
 * Each constant supplies its own Loader. WEATHER_CHANNEL returns the shared
 * WeatherChannelApiLoader instance.
 */
enum class ApiSource {
    WEATHER_CHANNEL {
        override fun getLoader(): Loader {
            return WeatherChannelApiLoader.getInstance()
        }
    };

    abstract fun getLoader(): Loader
}
