/*
 * Sends the user to the air-quality detail screen when the ad flow finishes, through either
 * callback, passing the city's localized name and the Aqi captured at construction.
 */
package io.dailyweather.weather.forecast.view.fragment

import com.ads.control.funtion.AdCallback
import com.google.firebase.analytics.ktx.ParametersBuilder
import io.dailyweather.weather.forecast.App
import io.dailyweather.weather.forecast.core.Aqi
import io.dailyweather.weather.forecast.utils.Common
import io.dailyweather.weather.forecast.view.activity.DetailAirQualityActivity

class AqiAdCallback(
    private val fragment: CityWeatherFragment,
    private val airQuality: Aqi
) : AdCallback() {

    override fun onNextAction() {
        fragment.context?.let { DetailAirQualityActivity.launch(it, fragment.city.localizedName, airQuality) }
    }

    override fun onAdClosed() {
        App.analytics.logEvent("airQuality_onAdClosed", ParametersBuilder().bundle)
        fragment.context?.let { DetailAirQualityActivity.launch(it, fragment.city.localizedName, airQuality) }
        // Runs even when the fragment is detached, because it uses mContext rather than the
        // null-checked context.
        Common.loadAdInterstial(fragment.mContext)
    }
}
