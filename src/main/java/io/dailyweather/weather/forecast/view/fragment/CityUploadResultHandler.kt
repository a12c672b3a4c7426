/*
 * Success callback for the time-zone city search started by CurrentCityWeatherFragment. It takes
 * the first returned city, and when that city differs from the stored current city it saves the
 * city, shows it and may start the weather service. At the end it clears the fragment's loading
 * flag when no city name was given.
 */
package io.dailyweather.weather.forecast.view.fragment

import android.preference.PreferenceManager
import android.util.Log

import io.dailyweather.weather.forecast.core.City
import io.dailyweather.weather.forecast.core.EventsBus
import io.dailyweather.weather.forecast.helper.DatabaseHelper

import org.greenrobot.eventbus.EventBus

internal class CityUploadResultHandler(private val fragment: CurrentCityWeatherFragment,
                                      private val cityName: Void?)
    : Function1<List<City>, Unit> {

    override fun invoke(cities: List<City>) {
        val helper = DatabaseHelper.getInstance(fragment.requireContext())
        val currentCity = helper.currentCity()
        // Uses only the first city in the list, if any, and applies the same change-only rule as
        // loadCityByLocation, without scheduling the worker.
        if (cities.isNotEmpty() && (currentCity == null || cities[0].key != currentCity.key)) {
            helper.updateCurrentCity(cities[0])
            fragment.city = cities[0]
            EventBus.getDefault().post(EventsBus.CHANGE_CURRENT_LOCATION)
            fragment.focusOnView()
            val prefs = PreferenceManager.getDefaultSharedPreferences(fragment.requireContext())
            if (prefs.getBoolean("fixed_notification", true)) {
                Log.d("---->Home", "fixed_notification true")
                fragment.initService()
            }
        }

        Log.e(fragment.TAG, "uploadCityByName")

        // A null cityName, which is what the fragment passes, clears the loading flag even when
        // the list is empty or the city is unchanged.
        if (cityName == null) {
            fragment.isLoading = false
        }
    }
}
