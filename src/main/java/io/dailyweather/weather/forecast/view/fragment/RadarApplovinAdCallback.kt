/*
 * Opens the radar screen at the city's geoPosition only when the ad closes, with no onNextAction
 * override, then calls Common.loadAdsinterstitialApplovin.
 */
package io.dailyweather.weather.forecast.view.fragment

import com.ads.control.funtion.AdCallback
import com.google.firebase.analytics.ktx.ParametersBuilder
import io.dailyweather.weather.forecast.App
import io.dailyweather.weather.forecast.utils.Common
import io.dailyweather.weather.forecast.view.activity.RadarActivity

class RadarApplovinAdCallback(
    private val fragment: CityWeatherFragment
) : AdCallback() {

    override fun onAdClosed() {
        App.analytics.logEvent("Radar_onAdClosed", ParametersBuilder().bundle)
        // Throws NullPointerException if the city has no geoPosition while the fragment is
        // attached.
        fragment.context?.let { RadarActivity.launch(it, fragment.city.geoPosition!!) }
        Common.loadAdsinterstitialApplovin(fragment.mContext)
    }

    override fun onAdClicked() {
        super.onAdClicked()
    }
}
