/*
 * Background half of an Anko doAsync call: fetches the day's rain alert for the city's
 * coordinates, then passes it with the stored alert to NotifyTextUiAction on the UI thread.
 */
package io.dailyweather.weather.forecast.view.fragment

import io.dailyweather.weather.forecast.core.City
import io.dailyweather.weather.forecast.core.RainAlert
import io.dailyweather.weather.forecast.view.work.workutil.requestRainAlertDayApi

import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

class NotifyTextAsyncAction(private val city: City, private val fragment: CityWeatherFragment, private val storedAlert: RainAlert) :
    Function1<AnkoAsyncContext<CityWeatherFragment>, Unit> {
    override fun invoke(doAsync: AnkoAsyncContext<CityWeatherFragment>) {
        with(doAsync) {
            // city.geoPosition must be set, because !! throws otherwise and the UI step never
            // runs.
            val result = requestRainAlertDayApi(city.geoPosition!!.latitude, city.geoPosition!!.longitude)
            uiThread(NotifyTextUiAction(fragment, city, result, storedAlert))
        }
    }
}
