package io.dailyweather.weather.forecast.view.fragment

import com.ads.control.funtion.AdCallback
import com.google.firebase.analytics.ktx.ParametersBuilder
import io.dailyweather.weather.forecast.App
import io.dailyweather.weather.forecast.utils.Common
import io.dailyweather.weather.forecast.view.activity.RadarActivity

/**
 * Both paths open the radar at the city's geoPosition. It must be non-null there, because !!
 * throws NullPointerException on null.
 */
class RadarAdCallback(
    private val fragment: CityWeatherFragment
) : AdCallback() {
    override fun onNextAction() {
        RadarActivity.launch(fragment.requireContext(),
            fragment.city.geoPosition!!
        )
    }

    override fun onAdClosed() {
        App.analytics.logEvent("Radar_onAdClosed", ParametersBuilder().bundle)
        RadarActivity.launch(fragment.requireContext(),
            fragment.city.geoPosition!!
        )
        Common.loadAdInterstial(fragment.mContext)
    }
}
