/*
 * Parcels a day part's name, index number and category, writing string, int, string in the order
 * CREATOR reads them back.
 */
package io.dailyweather.weather.forecast.core

import android.os.Parcel
import android.os.Parcelable

data class HealthCare (
   var daypartName: String,
   var indexNum: Int,
   var category: String,
) : Parcelable {
   override fun writeToParcel(parcel: Parcel, flags: Int) {
      parcel.writeString(daypartName)
      parcel.writeInt(indexNum)
      parcel.writeString(category)
   }

   companion object CREATOR : Parcelable.Creator<HealthCare> {
      override fun createFromParcel(parcel: Parcel): HealthCare {
         // The arguments follow the writeToParcel order, and both string reads are asserted
         // non-null, so a null string in the parcel throws.
         return HealthCare(
            parcel.readString()!!,
            parcel.readInt(),
            parcel.readString()!!
         )
      }

      override fun newArray(size: Int): Array<HealthCare?> {
         return arrayOfNulls(size)
      }
   }

   override fun describeContents(): Int {
      return 0
   }
}
