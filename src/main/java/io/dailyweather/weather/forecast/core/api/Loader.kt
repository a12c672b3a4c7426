/*
 * Declares how forecast data is fetched for a latitude and longitude. Current, hourly and daily
 * forecasts each come in two forms. One is a blocking call that returns a nullable result. The
 * other passes the result to onNext or a failure to onError, and returns an rx Subscription the
 * caller can unsubscribe. Pollen, running and health-care calls take extra day, method and
 * language strings and return non-null lists. City lookup and air quality come only in the
 * callback form, and air quality arrives as a raw Gson JsonObject.
 */
package io.dailyweather.weather.forecast.core.api

import com.google.gson.JsonObject

import io.dailyweather.weather.forecast.core.City
import io.dailyweather.weather.forecast.core.CurrentForecast
import io.dailyweather.weather.forecast.core.DayForecast
import io.dailyweather.weather.forecast.core.HealthCare
import io.dailyweather.weather.forecast.core.HourForecast
import io.dailyweather.weather.forecast.core.NotificationForecast
import io.dailyweather.weather.forecast.core.Pollen
import io.dailyweather.weather.forecast.core.RunWeather

import java.io.IOException

import rx.Subscription

/**
 * Loader: carga datos de pronóstico desde una fuente.
 */
interface Loader {

    /** Obtener clima actual de forma sincrónica */
    fun loadCurrentWeather(lat: Float, lon: Float): CurrentForecast?

    /** Obtener  clima actual de forma asincrónica */
    fun loadCurrentWeather(
        lat: Float, lon: Float, onNext: (CurrentForecast?) -> Unit,
        onError: (Throwable?) -> Unit
    ): Subscription?

    fun loadWeatherHours(lat: Float, lng: Float): List<HourForecast>?
    fun loadWeatherHours(
        lat: Float, lon: Float, onNext: (List<HourForecast>?) -> Unit,
        onError: (Throwable?) -> Unit
    ): Subscription?

    fun loadWeatherDays(lat: Float, lng: Float): List<DayForecast>?
    fun loadWeatherDays(
        lat: Float, lon: Float, onNext: (List<DayForecast>?) -> Unit,
        onError: (Throwable?) -> Unit
    ): Subscription?

    @Throws(IOException::class)
    fun loadPollen(
        lat: Float,
        lon: Float,
        day: String,
        method: String,
        language: String
    ): List<Pollen>

    @Throws(IOException::class)
    fun loadRunning(
        lat: Float,
        lon: Float,
        day: String,
        method: String,
        language: String
    ): List<RunWeather>

    /**
     * Unlike loadPollen and loadRunning, this call declares no IOException, so Java callers are
     * not required to catch one.
     */
    fun loadHealthCare(
        lat: Float,
        lon: Float,
        day: String,
        method: String,
        language: String
    ): List<HealthCare>

    /** Buscar ciudad por ubicación */
    fun searchCityByLocation(
        lat: Float, lng: Float, onNext: (City?) -> Unit,
        onError: (Throwable?) -> Unit
    ): Subscription?

    fun loadAqi(
        lat: Float, lon: Float, onNext: (JsonObject?) -> Unit,
        onError: (Throwable?) -> Unit
    ): Subscription?

    fun loadWeatherPushNotification(lat: Float, lng: Float): NotificationForecast?
}
