/*
 * Builds a plain-text ACTION_SEND intent whose text is the Play Store link for this package's id.
 */
package io.dailyweather.weather.forecast.utils

import android.app.Activity
import android.content.Intent
import io.dailyweather.weather.forecast.R

/**
 * Offers the app's store page through the system share sheet.
 */
fun Activity.share() {
    val intent = Intent(Intent.ACTION_SEND)
        .setType("text/plain")
        .putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
        .putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=$packageName")
    // createChooser shows the picker every time instead of going straight to a remembered default
    // app.
    startActivity(Intent.createChooser(intent, getString(R.string.share_app)))
}
