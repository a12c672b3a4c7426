/*
 * Opens the hourly forecast screen with the captured HourForecast list from either onNextAction or
 * onAdClosed; closing also logs hourly_forecast_onAdClosed.
 */
package io.dailyweather.weather.forecast.view.fragment

import com.ads.control.funtion.AdCallback
import com.google.firebase.analytics.ktx.ParametersBuilder
import io.dailyweather.weather.forecast.App
import io.dailyweather.weather.forecast.core.HourForecast
import io.dailyweather.weather.forecast.utils.Common
import io.dailyweather.weather.forecast.view.activity.HourlyForecastActivity

class HourlyAdCallback(
    private val fragment: CityWeatherFragment,
    private val hourForecast: List<HourForecast>
) : AdCallback() {

    override fun onNextAction() {
        // If the fragment has no context because it is detached, no screen is opened and no error
        // is raised.
        fragment.context?.let { HourlyForecastActivity.launch(it, hourForecast) }
    }

    override fun onAdClosed() {
        App.analytics.logEvent("hourly_forecast_onAdClosed", ParametersBuilder().bundle)
        fragment.context?.let { HourlyForecastActivity.launch(it, hourForecast) }
        Common.loadAdInterstial(fragment.mContext)
    }
}
