/*
 * Icon, title and conditions of a forecast; id 0 marks one SmartForecastDb has not stored.
 */
package io.dailyweather.weather.forecast.smartforecasts

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class SmartForecast(
  var id: Long,
  var iconId: Int,
  var title: String,
  var conditions: MutableList<RangeCondition>
) : Parcelable
