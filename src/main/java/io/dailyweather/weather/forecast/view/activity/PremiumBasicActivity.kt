/*
 * Shows the premium layout drawn underneath a translucent status bar. The one method here with an
 * effect is `closeActivity`, which takes a `View` and is public, the shape used for layout
 * `onClick` handlers. It ends this screen and opens `HomeActivity`. `launch` starts the screen
 * from any context without extra data.
 */
package io.dailyweather.weather.forecast.view.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import io.dailyweather.weather.forecast.R

class PremiumBasicActivity : AppCompatActivity() {
    private var isFromSplash: Boolean = false

    val context: Context
        get() = this

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // `statusBarColor` exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lets the layout extend behind the status bar while keeping its insets stable.
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            // Translucent black with alpha 0x70, so the status bar stays readable over content
            // drawn under it.
            window.statusBarColor = Color.parseColor("#70000000")
        }

        setContentView(R.layout.activity_premium)
    }

    private fun dialogFeedback() {
        val dialogBuilder = AlertDialog.Builder(this)
        dialogBuilder.setMessage(R.string.feedback_alert_message)
        dialogBuilder.setPositiveButton(android.R.string.yes) { dialog, which ->
        }

        dialogBuilder.setNegativeButton(android.R.string.no) { dialog, which -> dialog.dismiss() }
        dialogBuilder.show()
    }

    fun closeActivity(view: View) {
        // `finish` only marks this activity to close. The start below still runs, and the premium
        // screen does not stay on the back stack beneath `HomeActivity`.
        finish()
        val intent = Intent(this, HomeActivity::class.java)
        startActivity(intent)
    }

    private fun initSubscribeAnnually() {

    }

    private fun initMonthlyCost() {

    }

    override fun onResume() {
        super.onResume()
    }

    fun restorePurchases(view: View) {

    }

    fun success() {

    }

    override fun finish() {
        super.finish()
    }

    companion object {
        var YEAR = "io.weather.forecast.dailyweather.yearly"

        fun launch(context: Context) {
            context.startActivity(Intent(context, PremiumBasicActivity::class.java))
        }
    }
}
