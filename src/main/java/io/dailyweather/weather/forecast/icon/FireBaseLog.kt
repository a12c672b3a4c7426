package io.dailyweather.weather.forecast.icon

import android.content.Context
import android.os.Bundle
import io.dailyweather.weather.forecast.App

/**
 * Reports which icon was shown for which weather phrase.
 */
fun writeLogFireBase(context: Context, icon: Int, phrase: String) {
    App.analytics.logEvent("weather_icon", Bundle().apply {
        putInt("icon", icon)
        putString("phrase", phrase)
    })
}
