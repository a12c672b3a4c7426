/*
 * Opens the daily forecast list with the captured DayForecast list from either onNextAction or
 * onAdClosed, the same screen ForecastDaysAdCallback opens, but closing logs weekButton_onAdClosed
 * instead.
 */
package io.dailyweather.weather.forecast.view.fragment

import com.ads.control.funtion.AdCallback
import com.google.firebase.analytics.ktx.ParametersBuilder
import io.dailyweather.weather.forecast.App
import io.dailyweather.weather.forecast.core.DayForecast
import io.dailyweather.weather.forecast.utils.Common
import io.dailyweather.weather.forecast.view.activity.ListDayDetailActivity

class WeekButtonAdCallback(
    private val fragment: CityWeatherFragment,
    private val forecastDays: List<DayForecast>
) : AdCallback() {

    override fun onNextAction() {
        fragment.context?.let { ListDayDetailActivity.launch(it, forecastDays) }
    }

    override fun onAdClosed() {
        App.analytics.logEvent("weekButton_onAdClosed", ParametersBuilder().bundle)
        fragment.context?.let { ListDayDetailActivity.launch(it, forecastDays) }
        // Runs whether or not the fragment was attached, because it sits outside the context
        // check.
        Common.loadAdInterstial(fragment.mContext)
    }
}
