/*
 * Shows an interstitial ad when the user is about to leave, then runs a four-second countdown and
 * closes itself. The ad choice matches the add-city screen: a ready AppLovin ad first, otherwise
 * AdMob. Every ad outcome it handles leads into startCountdown, and onFinish of that timer is the
 * only exit because back presses are ignored. Analytics events record each visit and each ad
 * close.
 */
package io.dailyweather.weather.forecast.view.activity

import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.ads.control.admob.Admob
import com.ads.control.applovin.AppLovin
import com.ads.control.funtion.AdCallback
import com.airbnb.lottie.LottieAnimationView
import com.google.android.gms.ads.LoadAdError

import io.dailyweather.weather.forecast.App
import io.dailyweather.weather.forecast.R
import io.dailyweather.weather.forecast.utils.Common

class BeforeExitActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_before_exit)
        // Logged on every creation, before any ad decision.
        App.analytics.logEvent("before_exit", Bundle())

        if (App.mInterstitialAd == null) {
            Common.loadAdInterstial(this)
        }

        if (App.interstitialAdApplovin==null) {
            Common.loadAdsinterstitialApplovin(this)
        }

          // On every path a close, the next action, or a load failure starts the countdown.
          if (App.interstitialAdApplovin != null) {
            // Unlike the add-city screen, no AppLovin reload is started before falling back to
            // AdMob here.
            if (App.interstitialAdApplovin!!.isReady) {
                Log.e("AppLovin", "showAdsInterstitiaAd applovin")

                AppLovin.getInstance().forceShowInterstitial(
                    this,
                    App.interstitialAdApplovin,
                    object : AdCallback() {
                        override fun onAdClosed() {
                            Log.e("AppLovin", "showAdsInterstitiaAd applovin onAdClosed")
                            App.analytics.logEvent("before_exit_onAdClosed", Bundle())
                            startCountdown()
                        }
                        override fun onNextAction() {
                            startCountdown()
                        }
                        // A load failure still moves on to the countdown, so the screen never
                        // waits forever on an ad.
                        override fun onAdFailedToLoad(loadAdError: LoadAdError?) {
                            startCountdown()
                        }

                        override fun onAdClicked() {
                            super.onAdClicked()
                        }
                    },
                    false
                )
            } else {
                Admob.getInstance().forceShowInterstitial(
                    this,
                    App.mInterstitialAd,
                    object : AdCallback() {
                        override fun onAdClosed() {
                            App.analytics.logEvent("before_exit_onAdClosed", Bundle())
                            startCountdown()
                        }
                        override fun onNextAction() {
                            startCountdown()
                        }
                        override fun onAdFailedToLoad(loadAdError: LoadAdError?) {
                            startCountdown()
                        }
                    }
                )

            }
        } else {
            // No AppLovin ad is cached at all, so AdMob is used directly.
            Admob.getInstance().forceShowInterstitial(
                this,
                App.mInterstitialAd,
                object : AdCallback() {
                    override fun onAdClosed() {
                        App.analytics.logEvent("before_exit_onAdClosed", Bundle())
                        startCountdown()
                    }
                    override fun onNextAction() {
                        startCountdown()
                    }
                    override fun onAdFailedToLoad(loadAdError: LoadAdError?) {
                        startCountdown()
                    }
                }
            )

        }
    }


    // disable back button
    override fun onBackPressed() {
        // nothing
    }

    /**
     * Each call starts its own timer, and each timer calls finish when it ends.
     */
    private fun startCountdown() {
        // Runs 4000 ms with ticks about every 1000 ms.
        object : CountDownTimer(4000, 1000) {

            override fun onTick(millisUntilFinished: Long) {
                // Integer division turns the time left into whole seconds, so 2500 ms shows 2;
                // below 1000 ms the number is hidden and the animation is shown instead.
                if (millisUntilFinished < 1000) {
                    findViewById<TextView>(R.id.mTextField).visibility = View.INVISIBLE
                    findViewById<LottieAnimationView>(R.id.lottie).visibility = View.VISIBLE

                } else {
                    findViewById<TextView>(R.id.mTextField).text = (millisUntilFinished / 1000).toString()
                }
            }

            /**
             * Ending the countdown is the only way this screen closes itself, since onBackPressed
             * does nothing.
             */
            override fun onFinish() {
                finish()
            }
        }.start()


    }
}
