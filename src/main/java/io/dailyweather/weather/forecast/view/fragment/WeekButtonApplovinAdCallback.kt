/*
 * Opens the daily forecast list with the captured DayForecast list only when the ad closes,
 * because onNextAction is not overridden, logging weekButton_onAdClosed and then calling
 * Common.loadAdsinterstitialApplovin.
 */
package io.dailyweather.weather.forecast.view.fragment

import com.ads.control.funtion.AdCallback
import com.google.firebase.analytics.ktx.ParametersBuilder
import io.dailyweather.weather.forecast.App
import io.dailyweather.weather.forecast.core.DayForecast
import io.dailyweather.weather.forecast.utils.Common
import io.dailyweather.weather.forecast.view.activity.ListDayDetailActivity

class WeekButtonApplovinAdCallback(
    private val fragment: CityWeatherFragment,
    private val forecastDays: List<DayForecast>
) : AdCallback() {

    override fun onAdClosed() {
        App.analytics.logEvent("weekButton_onAdClosed", ParametersBuilder().bundle)
        fragment.context?.let { ListDayDetailActivity.launch(it, forecastDays) }
        Common.loadAdsinterstitialApplovin(fragment.mContext)
    }

    /**
     * Adds nothing beyond AdCallback's own handling.
     */
    override fun onAdClicked() {
        super.onAdClicked()
    }
}
