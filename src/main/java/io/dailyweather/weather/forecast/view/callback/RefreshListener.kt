/*
 * Declares one no-argument callback, onRefresh, for signalling a refresh.
 */
package io.dailyweather.weather.forecast.view.callback

interface RefreshListener {
	fun onRefresh()
}
