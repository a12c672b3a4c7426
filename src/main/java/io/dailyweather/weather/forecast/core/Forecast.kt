/*
 * Carries one forecast period's phrases, precipitation and storm probabilities, wind, narrative
 * and cloud cover, and serializes it to a Parcel. The nested wind is written by calling HWind's
 * own writeToParcel directly, not writeParcelable. HWind.CREATOR then reads it back at that exact
 * position. Any change to the field list must be mirrored in writeToParcel and the Parcel
 * constructor.
 */
package io.dailyweather.weather.forecast.core

import android.os.Parcel
import android.os.Parcelable

data class Forecast(
  var icon: Int,
  var iconPhrase: String,
  var shortPhrase: String,
  var longPhrase: String,
  var precipitationProbability: Int,
  var thunderstormProbability: Int,
  var rainProbability: Int,
  var snowProbability: Int,
  var iceProbability: Int,
  var wind: HWind,
  var narrative: String,
  var hoursOfPrecipitation: Float,
  var cloudCover: Int
) : Parcelable {

  /**
   * Field order mirrors writeToParcel. HWind consumes its own fields inline from this parcel, so
   * it must sit between iceProbability and narrative on both sides.
   */
  constructor(parcel: Parcel) : this(
    parcel.readInt(),
    parcel.readString()!!,
    parcel.readString()!!,
    parcel.readString()!!,
    parcel.readInt(),
    parcel.readInt(),
    parcel.readInt(),
    parcel.readInt(),
    parcel.readInt(),
    HWind.CREATOR.createFromParcel(parcel),
    parcel.readString()!!,
    parcel.readFloat(),
    parcel.readInt()
  )

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeInt(icon)
    parcel.writeString(iconPhrase)
    parcel.writeString(shortPhrase)
    parcel.writeString(longPhrase)
    parcel.writeInt(precipitationProbability)
    parcel.writeInt(thunderstormProbability)
    parcel.writeInt(rainProbability)
    parcel.writeInt(snowProbability)
    parcel.writeInt(iceProbability)
    // Passes flags straight through, so HWind writes with the same flags this call received.
    wind.writeToParcel(parcel, flags)
    parcel.writeString(narrative)
    parcel.writeFloat(hoursOfPrecipitation)
    // Written last, so readInt() for cloudCover must also be the last read in the constructor.
    parcel.writeInt(cloudCover)
  }

  override fun describeContents(): Int {
    return 0
  }

  companion object {
    @JvmField
    val CREATOR = object : Parcelable.Creator<Forecast> {
      override fun createFromParcel(parcel: Parcel): Forecast {
        return Forecast(parcel)
      }

      override fun newArray(size: Int): Array<Forecast?> {
        return arrayOfNulls(size)
      }
    }
  }
}
