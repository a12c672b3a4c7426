/*
 * Moves an air-quality reading through a Parcel as five values written and read in one fixed
 * sequence: name, value, category, category value, type. The Creator exposed as CREATOR reverses
 * writeToParcel, so any added field must go into both methods at the same position.
 */
package io.dailyweather.weather.forecast.core

import android.os.Parcel
import android.os.Parcelable

data class AirQuality(
        var Name: String,
        var Value: Int,
        var Category: String,
        var CategoryValue: Int,
        var Type: String?
) : Parcelable {

        override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeString(Name)
                parcel.writeInt(Value)
                parcel.writeString(Category)
                parcel.writeInt(CategoryValue)
                // Type is the only nullable field: writeString accepts null, and the matching read
                // below keeps it nullable instead of asserting with !!.
                parcel.writeString(Type)
        }

        override fun describeContents(): Int {
                return 0
        }

        class Creator : Parcelable.Creator<AirQuality> {
                override fun createFromParcel(parcel: Parcel): AirQuality {
                        return AirQuality(
                                parcel.readString()!!,
                                parcel.readInt(),
                                parcel.readString()!!,
                                parcel.readInt(),
                                parcel.readString())
                }

                override fun newArray(size: Int): Array<AirQuality?> {
                        return arrayOfNulls(size)
                }
        }

        companion object {
                @JvmField
                val CREATOR: Parcelable.Creator<AirQuality> = Creator()
        }
}
