/*
 * Opens the radar screen at the fragment city's geoPosition from either onNextAction or
 * onAdClosed; the close path also logs Radar_onAdClosed and calls Common.loadAdInterstial.
 */
package io.dailyweather.weather.forecast.view.fragment

import com.ads.control.funtion.AdCallback
import com.google.firebase.analytics.ktx.ParametersBuilder
import io.dailyweather.weather.forecast.App
import io.dailyweather.weather.forecast.utils.Common
import io.dailyweather.weather.forecast.view.activity.RadarActivity

class RadarAdCallback(
    private val fragment: CityWeatherFragment
) : AdCallback() {
    override fun onNextAction() {
        fragment.context?.let { RadarActivity.launch(it,
            fragment.city.geoPosition!!
        ) }
    }

    override fun onAdClosed() {
        App.analytics.logEvent("Radar_onAdClosed", ParametersBuilder().bundle)
        fragment.context?.let { RadarActivity.launch(it,
            fragment.city.geoPosition!!
        ) }
        Common.loadAdInterstial(fragment.mContext)
    }
}
