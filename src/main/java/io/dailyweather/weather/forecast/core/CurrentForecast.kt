/*
 * Holds one snapshot of current weather conditions and lets it travel between Android components
 * as a Parcel, besides Java serialization. writeToParcel flattens each field in a fixed order, and
 * Creator.createFromParcel rebuilds the object by reading the values back in that same order.
 * Nested values write themselves into the same Parcel, so every reader must consume exactly what
 * its writer produced.
 */
package io.dailyweather.weather.forecast.core

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

/***
 * POJO for describing current weather conditions
 **/
data class CurrentForecast(var localObservationDateTime: String,
                           var epochTime: Long,
                           var weatherText: String,
                           var weatherIcon: Int,
                           var hasPrecipitation: Boolean = false,
                           var temperature: CommonValue,
                           var realFeelTemperature: CommonValue,
                           var realFeelTemperatureShade: CommonValue,
                           var relativeHumidity: Int,
                           var dewPoint: CommonValue,
                           var wind: Wind,
                           var uvIndex: Int,
                           var uvIndexText: String,
                           var visibility: CommonValue,
                           var pressure: CommonValue,
                           var pressureTendency: PressureTendency,
                           var precip1hr: CommonValue,
                           var precipitationSummary: PrecipitationSummary,
                           var isDayTime: Boolean = true) : Parcelable, Serializable {

  /**
   * Zero declares no special contents, such as file descriptors, in the parcel.
   */
  override fun describeContents(): Int {
    return 0
  }

  /**
   * The write order here is the read order in createFromParcel, so adding or moving a field means
   * changing both places together.
   */
  override fun writeToParcel(out: Parcel, flags: Int) {
    with(out) {
      writeString(localObservationDateTime)
      writeLong(epochTime)
      writeString(weatherText)
      writeInt(weatherIcon)
      // Parcel has no boolean here, so true is written as 1 and false as 0, and reading treats any
      // nonzero value as true.
      writeInt(if (hasPrecipitation) 1 else 0)
      // Each nested value appends its own fields to this Parcel, so its CREATOR must read them
      // back before the next field is read.
      temperature.writeToParcel(this, flags)
      realFeelTemperature.writeToParcel(this, flags)
      realFeelTemperatureShade.writeToParcel(this, flags)
      writeInt(relativeHumidity)
      dewPoint.writeToParcel(this, flags)
      wind.writeToParcel(this, flags)
      writeInt(uvIndex)
      writeString(uvIndexText)
      visibility.writeToParcel(this, flags)
      pressure.writeToParcel(this, flags)
      pressureTendency.writeToParcel(this, flags)
      precip1hr.writeToParcel(this, flags)
      precipitationSummary.writeToParcel(this, flags)
      writeInt(if (isDayTime) 1 else 0)
    }
  }

  class Creator : Parcelable.Creator<CurrentForecast> {
    override fun createFromParcel(parcel: Parcel): CurrentForecast {
      // Arguments are read in write order, so the fifth readInt is hasPrecipitation. A null string
      // in the parcel makes !! throw NullPointerException.
      return CurrentForecast(parcel.readString()!!, parcel.readLong(), parcel.readString()!!, parcel.readInt(), parcel.readInt() != 0, CommonValue.CREATOR.createFromParcel(parcel), CommonValue.CREATOR.createFromParcel(parcel), CommonValue.CREATOR.createFromParcel(parcel), parcel.readInt(), CommonValue.CREATOR.createFromParcel(parcel), Wind.CREATOR.createFromParcel(parcel), parcel.readInt(), parcel.readString()!!, CommonValue.CREATOR.createFromParcel(parcel), CommonValue.CREATOR.createFromParcel(parcel), PressureTendency.CREATOR.createFromParcel(parcel), CommonValue.CREATOR.createFromParcel(parcel), PrecipitationSummary.CREATOR.createFromParcel(parcel), parcel.readInt() != 0)
    }

    override fun newArray(size: Int): Array<CurrentForecast?> {
      return arrayOfNulls(size)
    }
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<CurrentForecast> = Creator()
  }
}
