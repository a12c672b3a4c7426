package io.dailyweather.weather.forecast.view.fragment

import android.view.View
import android.widget.TextView

import io.dailyweather.weather.forecast.R
import io.dailyweather.weather.forecast.core.City
import io.dailyweather.weather.forecast.core.RainAlert

import kotlin.jvm.internal.Ref

class NotifyTextUiAction(
    private val fragment: CityWeatherFragment, private val city: City, private val result: Ref.ObjectRef<RainAlert>, private val weather: RainAlert
) :
    Function1<CityWeatherFragment, Unit> {
    /**
     * The argument is ignored; the fragment given to the constructor is used.
     */
    override fun invoke(it: CityWeatherFragment) {

        try {
            // The insert runs before the view update, so a failing insert shows the previously
            // known phrase instead of the new one.
            fragment.db.insertRainAlert(city.key, result.element)
            fragment.view?.findViewById<TextView>(R.id.textNotification)?.apply {
                visibility = View.VISIBLE
                text = result.element.phrase
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Fall back to the alert that was already known
            fragment.view?.findViewById<TextView>(R.id.textNotification)?.apply {
                visibility = View.VISIBLE
                text = weather.phrase
            }
        }
    }
}
