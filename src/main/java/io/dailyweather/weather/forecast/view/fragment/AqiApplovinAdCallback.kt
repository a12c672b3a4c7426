/*
 * Opens the air-quality detail screen with the city's localized name and the captured Aqi only
 * from onAdClosed, since unlike AqiAdCallback it does not override onNextAction; it logs the same
 * event name and then calls Common.loadAdsinterstitialApplovin.
 */
package io.dailyweather.weather.forecast.view.fragment

import com.ads.control.funtion.AdCallback
import com.google.firebase.analytics.ktx.ParametersBuilder
import io.dailyweather.weather.forecast.App
import io.dailyweather.weather.forecast.core.Aqi
import io.dailyweather.weather.forecast.utils.Common
import io.dailyweather.weather.forecast.view.activity.DetailAirQualityActivity

class AqiApplovinAdCallback(
    private val fragment: CityWeatherFragment,
    private val airQuality: Aqi
) : AdCallback(){

    override fun onAdClosed() {
        App.analytics.logEvent("airQuality_onAdClosed", ParametersBuilder().bundle)
        // Nothing opens if the fragment is detached by the time the ad closes.
        fragment.context?.let { DetailAirQualityActivity.launch(it, fragment.city.localizedName, airQuality) }
        Common.loadAdsinterstitialApplovin(fragment.mContext)
    }

    /**
     * Only defers to AdCallback.
     */
    override fun onAdClicked() {
        super.onAdClicked()
    }
}
