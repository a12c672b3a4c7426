/*
 * Abstract FilterDayForecast that holds min and max bounds, which Gson fills from JSON.
 */
package io.dailyweather.weather.forecast.smartforecasts.filter

import com.google.gson.annotations.SerializedName

abstract class RangeFilter(@SerializedName("min") private val min: Int, @SerializedName("max") private val max: Int): FilterDayForecast
