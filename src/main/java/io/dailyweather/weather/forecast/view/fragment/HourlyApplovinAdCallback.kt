/*
 * Opens the hourly forecast screen with the captured HourForecast list only in onAdClosed, since
 * there is no onNextAction override; it shares the event name with HourlyAdCallback and then calls
 * Common.loadAdsinterstitialApplovin.
 */
package io.dailyweather.weather.forecast.view.fragment

import com.ads.control.funtion.AdCallback
import com.google.firebase.analytics.ktx.ParametersBuilder
import io.dailyweather.weather.forecast.App
import io.dailyweather.weather.forecast.core.HourForecast
import io.dailyweather.weather.forecast.utils.Common
import io.dailyweather.weather.forecast.view.activity.HourlyForecastActivity

class HourlyApplovinAdCallback(
    private val fragment: CityWeatherFragment,
    private val hourForecast: List<HourForecast>
) : AdCallback(){

    override fun onAdClosed() {
        App.analytics.logEvent("hourly_forecast_onAdClosed", ParametersBuilder().bundle)
        fragment.context?.let { HourlyForecastActivity.launch(it, hourForecast) }
        // Runs after the launch attempt, whatever its outcome.
        Common.loadAdsinterstitialApplovin(fragment.mContext)
    }

    override fun onAdClicked() {
        super.onAdClicked()
    }
}
