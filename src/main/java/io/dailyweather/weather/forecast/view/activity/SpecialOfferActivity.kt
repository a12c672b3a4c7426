/*
 * Shows a full-screen special offer page that closes itself after five minutes. A CountDownTimer
 * built with the activity ticks once a second and hands the time left to updateCountdown. The
 * timer is cancelled in onDestroy so its finish() never fires on a destroyed activity.
 */
package io.dailyweather.weather.forecast.view.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import io.dailyweather.weather.forecast.R

import java.util.concurrent.TimeUnit

class SpecialOfferActivity : AppCompatActivity() {
    companion object {
        fun launch(context: Context) {
            val intent = Intent(context, SpecialOfferActivity::class.java)
            context.startActivity(intent)
        }
        const val YEAR_SALE = "io.weather.forecast.dailyweather.yearly_saleoff"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and later, the layout draws behind the status bar, which gets a partly
            // transparent colour.
            window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
            window.statusBarColor = Color.parseColor("#70000000")
        }
        setContentView(R.layout.activity_special_offer)
        countDownTimer.start()

    }

    private fun updateCountdown(millisUntilFinished: Long) {
        // Example: 125000 ms gives 125 s, which is 2 minutes and 5 seconds, formatted as 00:02:05.
        // Minutes get a single leading 0, which fits a timer of at most 5 minutes.
        val totalSeconds = millisUntilFinished / 1000
        val minutes = totalSeconds / 60
        val seconds = totalSeconds % 60

        val timeLeftText = "00:0$minutes:" + (if (seconds < 10) "0$seconds" else seconds)
    }

    override fun onDestroy() {
        countDownTimer.cancel()
        super.onDestroy()
    }
    private fun initSpecialOffer() {

    }

    /**
     * Built when the activity object is constructed, so it exists before onCreate starts it; it
     * runs 5 minutes in 1000 ms ticks.
     */
    private val countDownTimer = object : CountDownTimer(TimeUnit.MINUTES.toMillis(5), 1000L) {
        override fun onFinish() {
            finish()
        }

        override fun onTick(remainedMillis: Long) {
            this@SpecialOfferActivity.updateCountdown(remainedMillis)
        }
    }
}
