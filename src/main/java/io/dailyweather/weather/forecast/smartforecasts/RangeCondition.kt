/*
 * One condition of a smart forecast: a ConditionType with acceptable bounds and a min and max.
 * @Parcelize writes the five constructor properties, so the whole object can travel in an Intent.
 * The matching day filter is rebuilt from the type and acceptable bounds each time it is read.
 */
package io.dailyweather.weather.forecast.smartforecasts

import android.os.Parcelable
import io.dailyweather.weather.forecast.smartforecasts.filter.AqiFilter
import io.dailyweather.weather.forecast.smartforecasts.filter.CloudCoverFilter
import io.dailyweather.weather.forecast.smartforecasts.filter.FilterDayForecast
import io.dailyweather.weather.forecast.smartforecasts.filter.PrecipitationFilter
import io.dailyweather.weather.forecast.smartforecasts.filter.RealFeelFilter
import io.dailyweather.weather.forecast.smartforecasts.filter.TemperatureFilter
import io.dailyweather.weather.forecast.smartforecasts.filter.WindSpeedFilter
import kotlinx.android.parcel.IgnoredOnParcel
import kotlinx.android.parcel.Parcelize

@Parcelize
data class RangeCondition(
  var conditionType: ConditionType,
  var minAcceptable: Int,
  var maxAcceptable: Int,
  var min: Int,
  var max: Int
) : Parcelable {
  /**
   * Not a constructor property, so it is left out of the parcel. Each read builds a new filter
   * from the current minAcceptable and maxAcceptable; min and max are not passed to any filter.
   */
  @IgnoredOnParcel
  val filter: FilterDayForecast
    get() {
      // Any ConditionType not matched by the branches above gets a TemperatureFilter.
      return when (conditionType) {
        ConditionType.AQI -> AqiFilter(minAcceptable, maxAcceptable)
        ConditionType.CLOUDCOVER -> CloudCoverFilter(minAcceptable, maxAcceptable)
        ConditionType.PRECIPITATION -> PrecipitationFilter(
          minAcceptable,
          maxAcceptable
        )
        ConditionType.REALFEEL -> RealFeelFilter(minAcceptable, maxAcceptable)
        ConditionType.WINDSPEED -> WindSpeedFilter(minAcceptable, maxAcceptable)
        else -> TemperatureFilter(minAcceptable, maxAcceptable)
      }
    }
}
