/*
 * When the ad is closed, logs an analytics event, opens the hourly forecast screen for the
 * forecast list passed in at construction, and then calls Common.loadAdsinterstitialApplovin so
 * another ad is requested.
 */
package io.dailyweather.weather.forecast.view.fragment

import android.os.Bundle

import com.ads.control.funtion.AdCallback
import com.google.firebase.analytics.ktx.logEvent

import io.dailyweather.weather.forecast.App
import io.dailyweather.weather.forecast.core.HourForecast
import io.dailyweather.weather.forecast.utils.Common
import io.dailyweather.weather.forecast.view.activity.HourlyForecastActivity

class MoreHoursApplovinCallback(private val fragment: CityWeatherFragment, private val hourForecast: List<HourForecast>) :
    AdCallback() {

    override fun onAdClosed() {
        App.analytics.logEvent("hourly_forecast_onAdClosed") {
            Bundle()
        }
        // Nothing opens if the fragment is detached.
        fragment.context?.let { HourlyForecastActivity.launch(it, hourForecast) }

        // This reload runs whether or not the launch above happened, and it uses fragment.mContext
        // instead of fragment.context.
        Common.loadAdsinterstitialApplovin(fragment.mContext)
    }

    override fun onAdClicked() {
        super.onAdClicked()
    }
}
