/*
 * UI-thread step after NotifyTextAsyncAction: saves the fresh rain alert under the city's key and
 * shows its phrase in the fragment's notification text view.
 */
package io.dailyweather.weather.forecast.view.fragment

import android.view.View
import android.widget.TextView

import io.dailyweather.weather.forecast.R
import io.dailyweather.weather.forecast.core.City
import io.dailyweather.weather.forecast.core.RainAlert

class NotifyTextUiAction(
    private val fragment: CityWeatherFragment, private val city: City, private val result: RainAlert, private val storedAlert: RainAlert
) :
    Function1<CityWeatherFragment, Unit> {
    override fun invoke(it: CityWeatherFragment) {

        try {
            // The insert comes first, so if it throws, the fresh phrase is never shown and the
            // catch shows storedAlert instead.
            fragment.db.insertRainAlert(city.key, result)
            // If the fragment has no view, the safe calls skip the update without throwing.
            fragment.view?.findViewById<TextView>(R.id.textNotification)?.apply {
                visibility = View.VISIBLE
                text = result.phrase
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Fall back to the alert that was already known
            fragment.view?.findViewById<TextView>(R.id.textNotification)?.apply {
                visibility = View.VISIBLE
                text = storedAlert.phrase
            }
        }
    }
}
