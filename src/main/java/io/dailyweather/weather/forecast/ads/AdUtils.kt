/*
 * Loads and shows the Admob interstitial, with App.interstitialAd as the only state the two calls
 * share. load fills it when the network returns an ad, and show uses it up. Showing twice
 * therefore needs a load in between.
 */
package io.dailyweather.weather.forecast.ads

import android.app.Activity
import com.ads.control.admob.Admob
import com.ads.control.billing.AppPurchase
import com.ads.control.funtion.AdCallback
import com.google.android.gms.ads.interstitial.InterstitialAd
import io.dailyweather.weather.forecast.App
import io.dailyweather.weather.forecast.R

/**
 * The extra interstitial of the detail screens, kept in App.interstitialAd: Home loads it, a
 * detail screen shows it once a session.
 */
object AdUtils {
    fun load(activity: Activity) {
        // A buyer never gets an ad loaded, so show finds nothing and returns at once.
        if (AppPurchase.getInstance().isPurchased(activity)) {
            return
        }
        Admob.getInstance().getInterstitialAds(
            activity,
            activity.getString(R.string.interstitial_ad_unit_id),
            object : AdCallback() {
                override fun onInterstitialLoad(interstitialAd: InterstitialAd?) {
                    App.interstitialAd = interstitialAd
                }
            })
    }

    fun show(activity: Activity) {
        // No ad has loaded yet, or it was already shown and cleared.
        val ad = App.interstitialAd ?: return
        Admob.getInstance().forceShowInterstitial(activity, ad, object : AdCallback() {
            override fun onAdClosed() {
                // Clearing the ad here means a second show does nothing until load runs again.
                App.interstitialAd = null
                App.isShowSession = true
            }
        })
    }
}
