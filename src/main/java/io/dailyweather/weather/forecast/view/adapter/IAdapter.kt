/*
 * Callback contract for item clicks, by position or by a string value.
 */
package io.dailyweather.weather.forecast.view.adapter

public  interface IAdapter {
    fun onItemClick(position:Int)
    fun onItemClick2(value : String)
}
