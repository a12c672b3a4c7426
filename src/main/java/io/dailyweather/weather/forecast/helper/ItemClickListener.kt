package io.dailyweather.weather.forecast.helper

/**
 * Called with the position of the row that was tapped.
 */
interface ItemClickListener {
    fun onItemClick(position: Int)
}
