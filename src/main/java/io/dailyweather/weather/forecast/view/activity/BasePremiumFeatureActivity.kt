/*
 * Base for activities that call showDialogRequirePremium every time they resume, including on
 * return from another screen.
 */
package io.dailyweather.weather.forecast.view.activity

import androidx.appcompat.app.AppCompatActivity

import io.dailyweather.weather.forecast.utils.showDialogRequirePremium

abstract class BasePremiumFeatureActivity : AppCompatActivity() {
    private var mSharedPreferences = null


    override fun onResume() {
        super.onResume()
        showDialogRequirePremium()
    }


}
