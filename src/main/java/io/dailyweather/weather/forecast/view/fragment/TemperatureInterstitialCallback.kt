/*
 * Ad callback that opens the hourly forecast screen for its forecast list from both onNextAction
 * and onAdClosed. Only the close path also logs an analytics event and then calls
 * Common.loadAdInterstial to request the next ad.
 */
package io.dailyweather.weather.forecast.view.fragment

import android.os.Bundle

import com.ads.control.funtion.AdCallback
import com.google.firebase.analytics.ktx.logEvent

import io.dailyweather.weather.forecast.App
import io.dailyweather.weather.forecast.core.HourForecast
import io.dailyweather.weather.forecast.utils.Common
import io.dailyweather.weather.forecast.view.activity.HourlyForecastActivity

class TemperatureInterstitialCallback(private val fragment: CityWeatherFragment, private val hourForecast: List<HourForecast>) :
    AdCallback() {
    /**
     * Performs the same launch as onAdClosed, but without the analytics event or the ad reload.
     */
    override fun onNextAction() {
        fragment.context?.let { HourlyForecastActivity.launch(it, hourForecast) }
    }

    override fun onAdClosed() {
        App.analytics.logEvent("hourly_forecast_onAdClosed") {
            Bundle()

        }
        // Nothing opens if the fragment is detached.
        fragment.context?.let { HourlyForecastActivity.launch(it, hourForecast) }

        Common.loadAdInterstial(fragment.mContext)

    }
}
