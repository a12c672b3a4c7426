/*
 * Opens the daily forecast list with the captured DayForecast list only when the ad closes,
 * because onNextAction is not overridden; it logs the same event as ForecastDaysAdCallback and
 * calls Common.loadAdsinterstitialApplovin with the fragment's mContext.
 */
package io.dailyweather.weather.forecast.view.fragment

import com.ads.control.funtion.AdCallback
import com.google.firebase.analytics.ktx.ParametersBuilder
import io.dailyweather.weather.forecast.App
import io.dailyweather.weather.forecast.core.DayForecast
import io.dailyweather.weather.forecast.utils.Common
import io.dailyweather.weather.forecast.view.activity.ListDayDetailActivity

class ForecastDaysApplovinAdCallback(
    private val fragment: CityWeatherFragment,
    private val forecastDays: List<DayForecast>
) : AdCallback() {

    override fun onAdClosed() {
        App.analytics.logEvent("Next7Days_onAdClosed", ParametersBuilder().bundle)
        fragment.context?.let { ListDayDetailActivity.launch(it, forecastDays) }
        Common.loadAdsinterstitialApplovin(fragment.mContext)
    }

    /**
     * Behaves exactly as AdCallback does.
     */
    override fun onAdClicked() {
        super.onAdClicked()
    }
}
