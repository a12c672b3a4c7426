/*
 * Latitude-longitude pair that Gson reads from lowercase or capitalized JSON keys and that Java
 * serialization can store.
 */
package io.dailyweather.weather.forecast.core

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class GeoPosition (
   @SerializedName("latitude", alternate = ["Latitude"]) var latitude: Float,
   @SerializedName("longitude", alternate = ["Longitude"]) var longitude: Float,
) : Serializable {
}
