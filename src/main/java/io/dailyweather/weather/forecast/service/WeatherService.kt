package io.dailyweather.weather.forecast.service

import android.app.Service
import android.content.Intent
import android.os.IBinder

/**
 * The long-running service behind the fixed weather notification. Home and the current-location
 * page start it once the current city has cached conditions; isPlaying tells whether it runs.
 */
class WeatherService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        playing = true
    }

    override fun onDestroy() {
        playing = false
        super.onDestroy()
    }

    companion object {
        private var playing = false

        fun isPlaying(): Boolean = playing
    }
}
