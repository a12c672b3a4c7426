/*
 * Holds one fifteen-minute forecast entry and carries it through Android Parcels. writeToParcel
 * writes the fields in declaration order, and the Parcel constructor reads them back in that same
 * order. Adding, removing or reordering a field means changing both together.
 */
package io.dailyweather.weather.forecast.core

import android.os.Parcel
import android.os.Parcelable

data class FifteenMinute(
  var expireTimeGmt: String,
  var fcstValid: Long,
  var fcstValidLocal: String,
  var dayInd: String,
  var temp: Int,
  var feelsLike: Int,
  var iconCode: Int,
  var dow: String,
  var phrase32Char: String,
  var precipType: String,
  var precipRate: Float,
) : Parcelable {

  /**
   * Each readString()!! throws a NullPointerException if the parcel holds a null string at that
   * position. Strings written by writeToParcel come from non-null properties, so they are never
   * null.
   */
  constructor(parcel: Parcel) : this(
    parcel.readString()!!,
    parcel.readLong(),
    parcel.readString()!!,
    parcel.readString()!!,
    parcel.readInt(),
    parcel.readInt(),
    parcel.readInt(),
    parcel.readString()!!,
    parcel.readString()!!,
    parcel.readString()!!,
    parcel.readFloat()
  )

  /**
   * Ints, longs and floats are written unboxed, so the reader must use the matching typed reads.
   */
  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeString(expireTimeGmt)
    parcel.writeLong(fcstValid)
    parcel.writeString(fcstValidLocal)
    parcel.writeString(dayInd)
    parcel.writeInt(temp)
    parcel.writeInt(feelsLike)
    parcel.writeInt(iconCode)
    parcel.writeString(dow)
    parcel.writeString(phrase32Char)
    parcel.writeString(precipType)
    parcel.writeFloat(precipRate)
  }

  override fun describeContents(): Int {
    return 0
  }

  companion object {
    @JvmField
    val CREATOR = object : Parcelable.Creator<FifteenMinute?> {
      override fun createFromParcel(parcel: Parcel): FifteenMinute {
        return FifteenMinute(parcel)
      }

      // Returns an all-null array for the framework to fill.
      override fun newArray(size: Int): Array<FifteenMinute?> {
        return arrayOfNulls(size)
      }
    }
  }
}
