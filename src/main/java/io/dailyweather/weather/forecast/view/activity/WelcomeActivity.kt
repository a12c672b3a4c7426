/*
 * Runs the splash screen and decides how the user leaves it. On a normal start, onCreate calls
 * loadAOA. loadAOA registers a listener on the app-wide app-open manager, so that manager's result
 * picks the next step: show the ad, fall back to the splash interstitial, or move on after the ad
 * closes. loadSplash is a separate path that tries three app-open ad units in turn and falls back
 * to the same interstitial. Every path ends in goMain, which opens the next screen once and closes
 * this one.
 */
package io.dailyweather.weather.forecast.view.activity

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.Button
import android.widget.ProgressBar

import androidx.appcompat.app.AppCompatActivity

import com.ads.control.ads.AperoAd
import com.ads.control.ads.AperoAdCallback
import com.ads.control.ads.wrapper.ApAdError
import com.ads.control.ads.wrapper.ApNativeAd
import com.ads.control.billing.AppPurchase
import com.ads.control.event.AperoLogEventManager
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.appopen.AppOpenAd
import com.google.firebase.analytics.ktx.ParametersBuilder

import io.dailyweather.weather.forecast.App
import io.dailyweather.weather.forecast.ApplovinAppOpenManager
import io.dailyweather.weather.forecast.R
import io.dailyweather.weather.forecast.utils.Common
import io.dailyweather.weather.forecast.utils.IntroType

class WelcomeActivity : AppCompatActivity() {
    private val timeout: Int = 1000
    private val count: Int = 1
    var handler: Handler = Handler(Looper.getMainLooper())

    private var startButton: Button? = null
    private var mode: IntroType? = null
    /**
     * Holds the callback of the waterfall stage that is loading now. Each failure handler in
     * loadSplash replaces it before the next AppOpenAd.load, and that call reads it back with !!,
     * so the field must be set first.
     */
    var loadCallback: AppOpenAd.AppOpenAdLoadCallback? = null
    private var loadCallback2: AppOpenAd.AppOpenAdLoadCallback? = null
    private var currentActivity: Activity? = null
    private var myApplication: Application? = null
    private var appOpenAd: AppOpenAd? = null
    private var progressBar: ProgressBar? = null
    /**
     * Only the false case starts ad loading in onCreate, and nothing shown here changes it.
     */
    var isShowAds: Boolean = false
    private var autoNext: Boolean = false

    /**
     * Passed to AperoAd by loadSplashInterstitial. Only onNextAction does anything beyond the base
     * class, so load errors and closes have no effect here until the library reports the next
     * action.
     */
    var adCallback: AperoAdCallback = object : AperoAdCallback() {
        override fun onAdFailedToLoad(adError: ApAdError?) {
            super.onAdFailedToLoad(adError)
        }

        override fun onAdLoaded() {
            super.onAdLoaded()
        }

        override fun onNativeAdLoaded(nativeAd: ApNativeAd) {
            super.onNativeAdLoaded(nativeAd)
        }

        // This is the only way the interstitial fallback leaves the splash screen.
        override fun onNextAction() {
            super.onNextAction()
            goMain()
        }

        override fun onAdSplashReady() {
            super.onAdSplashReady()
        }

        override fun onAdClosed() {
            super.onAdClosed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_welcome)

        // Logged with an empty parameter bundle on every creation, including the one that
        // relaunches at once below.
        App.analytics.logEvent("splash_screen", ParametersBuilder().bundle)
        // The notification flag is cleared before relaunching, so the new WelcomeActivity takes
        // the ad path instead of relaunching again; this one leaves the back stack.
        if (App.is_open_app_from_noti()) {
            App.set_open_app_from_noti(false)
            startActivity(Intent(this, WelcomeActivity::class.java))
            finish()
        } else if (!isShowAds) {
            loadAOA()
        }
    }

    /**
     * The listener is assigned as a property, so it replaces any listener set before on the shared
     * manager. Its outcome drives navigation: onLoaded asks the manager to show the ad, onError
     * switches to the splash interstitial, and onClosed calls goMain. The interstitial preloads
     * below run right away, whatever the listener later reports.
     */
    private fun loadAOA() {
        Log.e("appOpenAd", "appOpenAd loadAOA")
        App.getInstance()?.appOpenManager?.openAdsListener =
            object : ApplovinAppOpenManager.OpenAdsListener {
                override fun onLoaded() {
                    Log.e("AAAAAAAAA", "onLoaded: ")

                    // No navigation happens here. The user moves on only through onClosed or,
                    // after an error, through the interstitial callback.
                    App.getInstance()?.appOpenManager?.showAdIfReady()
                }

                override fun onError() {
                    Log.e("AAAAAAAAA", "onError: ")

                    loadSplashInterstitial()

                }

                override fun onClosed() {
                    Log.e("AAAAAAAAA", "onClosed: ")

                    goMain()
                }
            }

        // Loads only the interstitials that are still missing on App, so a second splash reuses
        // ones already loaded.
        if (App.mInterstitialAd == null) {
            Common.loadAdInterstial(this)
        }
        if (App.interstitialAdApplovin == null) {
            Common.loadAdsinterstitialApplovin(this)
        }
    }

    /**
     * Purchasers go straight to goMain. Everyone else gets a waterfall of three app-open units.
     * Example: if the high-bid unit fails and then the bid unit fails, the default unit is tried,
     * and if that also fails, loadSplashInterstitial takes over. The first unit that loads is
     * shown at once with the shared callback.
     */
    private fun loadSplash() {
        if (App.mInterstitialAd == null) {
            Common.loadAdInterstial(this)
        }
        if (App.interstitialAdApplovin == null) {
            Common.loadAdsinterstitialApplovin(this)
        }
        if (AppPurchase.getInstance().isPurchased(this)) {
            goMain()
        } else {

            // All three stages share this callback. Dismissing the ad and failing to show it both
            // lead to goMain, so the user never stays stuck on the splash after an ad was loaded.
            val callback: FullScreenContentCallback = object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    Log.e("AppOpenManager", "Gambi onAdDismissedFullScreenContent ")
                    goMain()


                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    Log.e("AppOpenManager", "Gambi onAdFailedToShowFullScreenContent ")
                    goMain()
                }

                override fun onAdShowedFullScreenContent() {
                }

                override fun onAdClicked() {
                    Log.e("AppOpenManager", "Gambi onAdClicked ")


                    Log.e("AppOpenManager", "Gambi onAdClicked 2")
                    // The click is logged under the App_open_ads unit name, whichever stage's unit
                    // served the ad.
                    AperoLogEventManager.logClickAdsEvent(
                        this@WelcomeActivity,
                        getString(R.string.App_open_ads)
                    )
                }
            }
            // This one request is reused by every later stage through request2.
            val request: AdRequest = AdRequest.Builder().build()
            // Waterfall: high bid unit first, then bid unit, then the default unit, then the interstitial
            loadCallback = object : AppOpenAd.AppOpenAdLoadCallback() {
                override fun onAdLoaded(appOpenAd: AppOpenAd) {
                    Log.e("AppOpenManager", "Gambi onAdLoaded waterfall")
                    val activity: Activity = this@WelcomeActivity
                    // Logs revenue with this ad's own unit id and the mediation adapter class from
                    // its response info.
                    appOpenAd.onPaidEventListener = OnPaidEventListener { adValue: AdValue ->
                        Log.e(
                            "AppOpenManager",
                            "onAppOpenAdLoaded: Gambi setOnPaidEventListener 123"
                        )
                        AperoLogEventManager.logPaidAdImpression(
                            activity, adValue, appOpenAd.adUnitId, appOpenAd.responseInfo
                                .mediationAdapterClassName
                        )
                    }
                    appOpenAd.fullScreenContentCallback = callback
                    appOpenAd.show(this@WelcomeActivity)
                }

                // The high-bid unit failed, so the bid unit is tried next with a newly built
                // callback.
                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    Log.e(
                        "AppOpenManager",
                        "Gambi onAppOpenAdFailedToLoad: splash " + loadAdError.message
                    )
                    val activity: Activity = this@WelcomeActivity
                    val fullScreenCallback: FullScreenContentCallback = callback
                    val request2: AdRequest = request
                    // This must be reassigned before the load call at the end of this handler,
                    // because that call passes loadCallback!!.
                    this@WelcomeActivity.loadCallback =
                        object : AppOpenAd.AppOpenAdLoadCallback() {
                            override fun onAdLoaded(appOpenAd: AppOpenAd) {
                                Log.e("AppOpenManager", "Gambi onAdLoaded auto")
                                val activity: Activity = this@WelcomeActivity
                                appOpenAd.onPaidEventListener =
                                    OnPaidEventListener { adValue: AdValue ->
                                        Log.e(
                                            "AppOpenManager",
                                            "onAppOpenAdLoaded: Gambi setOnPaidEventListener 123"
                                        )
                                        AperoLogEventManager.logPaidAdImpression(
                                            activity,
                                            adValue,
                                            appOpenAd.adUnitId,
                                            appOpenAd.responseInfo.mediationAdapterClassName
                                        )
                                    }
                                appOpenAd.fullScreenContentCallback = fullScreenCallback
                                appOpenAd.show(this@WelcomeActivity)
                            }

                            // The bid unit failed too, so the default App_open_ads unit is tried
                            // in the same way.
                            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                                Log.e(
                                    "AppOpenManager",
                                    "Gambi onAppOpenAdFailedToLoad: splash " + loadAdError.message
                                )
                                this@WelcomeActivity.loadCallback =
                                    object : AppOpenAd.AppOpenAdLoadCallback() {
                                        override fun onAdLoaded(appOpenAd: AppOpenAd) {
                                            Log.e("AppOpenManager", "Gambi onAdLoaded auto")
                                            val activity: Activity = this@WelcomeActivity
                                            appOpenAd.onPaidEventListener =
                                                OnPaidEventListener { adValue: AdValue ->
                                                    Log.e(
                                                        "AppOpenManager",
                                                        "onAppOpenAdLoaded: Gambi setOnPaidEventListener 123"
                                                    )
                                                    AperoLogEventManager.logPaidAdImpression(
                                                        activity,
                                                        adValue,
                                                        appOpenAd.adUnitId,
                                                        appOpenAd.responseInfo.mediationAdapterClassName
                                                    )
                                                }
                                            appOpenAd.fullScreenContentCallback =
                                                fullScreenCallback
                                            appOpenAd.show(this@WelcomeActivity)
                                        }

                                        override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                                            Log.e(
                                                "AppOpenManager",
                                                "Gambi onAppOpenAdFailedToLoad: splash " + loadAdError.message
                                            )
                                            // All three app-open units failed, so control moves to
                                            // the interstitial path, which later ends in goMain
                                            // through adCallback.
                                            loadSplashInterstitial()
                                        }
                                    }
                                AppOpenAd.load(
                                    activity,
                                    activity.getString(R.string.App_open_ads),
                                    request2,
                                    1,
                                    loadCallback!!
                                )
                            }
                        }
                    AppOpenAd.load(
                        activity,
                        activity.getString(R.string.App_open_ads_bid),
                        request2,
                        1,
                        loadCallback!!
                    )
                }
            }
            // The waterfall starts with the high-bid unit, using the callback just stored in
            // loadCallback.
            AppOpenAd.load(
                this@WelcomeActivity,
                this@WelcomeActivity.getString(R.string.App_open_ads_bid_high),
                request,
                1,
                loadCallback!!
            )
        }
    }

    /**
     * Hands the interstitial to AperoAd with the applovin_int unit. The result comes back only
     * through adCallback, whose onNextAction calls goMain.
     */
    fun loadSplashInterstitial() {
        AperoAd.getInstance().loadSplashInterstitialAds(
            this@WelcomeActivity,
            getString(R.string.applovin_int),
            20000,
            5000,
            true,
            adCallback
        )
    }

    /**
     * The "install" flag defaults to true, so a first launch, when nothing has been stored yet,
     * goes to MainLanguageActivity. Once the flag is false, the user goes to HomeActivity.
     */
    private fun goMain() {
        try {
            if (App.dataStore.decodeBool("install", true)) {
                startActivity(Intent(this@WelcomeActivity, MainLanguageActivity::class.java))
            } else {
                startActivity(Intent(this@WelcomeActivity, HomeActivity::class.java))
            }

            // Closing the splash keeps back navigation from returning to it. This line runs only
            // if startActivity did not throw, and a thrown exception is caught and ignored,
            // leaving this screen open.
            finish()
        } catch (e: Exception) {

        }
    }
}
