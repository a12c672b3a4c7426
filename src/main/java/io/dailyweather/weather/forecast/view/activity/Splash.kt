/*
 * Shows the splash layout, then goes at once to PremiumBasicActivity, flagged with
 * EXTRA_START_FROM_SPLASH, when isShowedPremiumBasicAfterSplash is true, or to HomeActivity
 * otherwise. It then finishes so that back does not return here.
 */
package io.dailyweather.weather.forecast.view.activity

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import io.dailyweather.weather.forecast.R
import io.dailyweather.weather.forecast.utils.isShowedPremiumBasicAfterSplash

class Splash : AppCompatActivity() {

    companion object {
        const val EXTRA_START_FROM_SPLASH = "extra_start_from_splash"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.splash)
        val intent = if (isShowedPremiumBasicAfterSplash) Intent(this, PremiumBasicActivity::class.java).putExtra(EXTRA_START_FROM_SPLASH, true) else Intent(this, HomeActivity::class.java)
        startActivity(intent)

        finish()
    }
}
