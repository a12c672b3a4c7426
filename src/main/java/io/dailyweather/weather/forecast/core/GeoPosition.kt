package io.dailyweather.weather.forecast.core

import java.io.Serializable

/**
 * Java-serialized by field name and type, so renaming or retyping a field breaks previously
 * serialized instances.
 */
data class GeoPosition (
   var Latitude: Float,
   var Longitude: Float,
) : Serializable {
}
