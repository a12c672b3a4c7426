package io.dailyweather.weather.forecast

import android.os.Handler
import android.os.Looper

/**
 * The app-open ad. No ad network is linked into this build, so the ad never loads: a listener,
 * once set, hears onError on the main thread and the screen waiting for it goes on.
 */
class ApplovinAppOpenManager {

    interface OpenAdsListener {
        fun onLoaded()
        fun onError()
        fun onClosed()
    }

    var openAdsListener: OpenAdsListener? = null
        set(value) {
            field = value
            Handler(Looper.getMainLooper()).post { value?.onError() }
        }

    /**
     * There is never an ad to show, so the listener hears it closed.
     */
    fun showAdIfReady() {
        openAdsListener?.onClosed()
    }
}
