package io.dailyweather.weather.forecast.core

import android.os.Parcel
import android.os.Parcelable

data class Forecast(
  var Icon: Int,
  var IconPhrase: String,
  var ShortPhrase: String,
  var LongPhrase: String,
  var PrecipitationProbability: Int,
  var ThunderstormProbability: Int,
  var RainProbability: Int,
  var SnowProbability: Int,
  var IceProbability: Int,
  var Wind: HWind,
  var Narrative: String,
  var HoursOfPrecipitation: Float,
  var CloudCover: Int
) : Parcelable {

  /**
   * Field order mirrors writeToParcel. HWind consumes its own fields inline from this parcel, so
   * it must sit between IceProbability and Narrative on both sides.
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
    parcel.writeInt(Icon)
    parcel.writeString(IconPhrase)
    parcel.writeString(ShortPhrase)
    parcel.writeString(LongPhrase)
    parcel.writeInt(PrecipitationProbability)
    parcel.writeInt(ThunderstormProbability)
    parcel.writeInt(RainProbability)
    parcel.writeInt(SnowProbability)
    parcel.writeInt(IceProbability)
    // Writes HWind's fields directly rather than as a nested Parcelable, which is why reading goes
    // through HWind.CREATOR instead of readParcelable.
    Wind.writeToParcel(parcel, flags)
    parcel.writeString(Narrative)
    parcel.writeFloat(HoursOfPrecipitation)
    parcel.writeInt(CloudCover)
  }

  override fun describeContents(): Int {
    return 0
  }

  companion object {
    @JvmField
    val CREATOR = object : Parcelable.Creator<Forecast?> {
      override fun createFromParcel(parcel: Parcel): Forecast {
        return Forecast(parcel)
      }

      override fun newArray(size: Int): Array<Forecast?> {
        return arrayOfNulls(size)
      }
    }
  }
}
