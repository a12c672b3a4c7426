/*
 * Holds a forecast headline and moves it through Android parcels field by field. The start and end
 * dates are kept as both strings and epoch longs, beside a severity number, text and category.
 */
package io.dailyweather.weather.forecast.core

import android.os.Parcel
import android.os.Parcelable

data class Headline(
   var EffectiveDate: String,
   var EffectiveEpochDate: Long,
   var Severity: Int,
   var Text: String,
   var Category: String,
   var EndDate: String,
   var EndEpochDate: Long
) : Parcelable {
    /**
     * The seven values are written in declaration order, and createFromParcel reads them in
     * exactly this order, so adding or moving a field means changing both.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(EffectiveDate)
        parcel.writeLong(EffectiveEpochDate)
        parcel.writeInt(Severity)
        parcel.writeString(Text)
        parcel.writeString(Category)
        parcel.writeString(EndDate)
        parcel.writeLong(EndEpochDate)
    }

    companion object CREATOR : Parcelable.Creator<Headline> {
        override fun createFromParcel(parcel: Parcel): Headline {
            // Every readString is asserted non-null, so a null string throws here.
            return Headline(
                parcel.readString()!!,
                parcel.readLong(),
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readLong(),
            )
        }

        override fun newArray(size: Int): Array<Headline?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }
}
