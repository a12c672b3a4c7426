/*
 * Declares an empty singleton object that holds no members or state.
 */
package io.dailyweather.weather.forecast.core

object MonPhotoApi
