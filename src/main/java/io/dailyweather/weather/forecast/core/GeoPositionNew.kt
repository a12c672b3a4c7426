/*
 * Carries a coordinate and its IANA time zone name through Android parcels, writing latitude,
 * longitude and zone in a fixed order that CREATOR reads back in the same order.
 */
package io.dailyweather.weather.forecast.core

import android.os.Parcel
import android.os.Parcelable

data class GeoPositionNew(
    var latitude: Float,
    var longitude: Float,
    var ianaTimeZone: String,
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeFloat(latitude)
        parcel.writeFloat(longitude)
        parcel.writeString(ianaTimeZone)
    }

    companion object CREATOR : Parcelable.Creator<GeoPositionNew> {
        override fun createFromParcel(parcel: Parcel): GeoPositionNew {
            // Reads must follow the write order, and the non-null assertion throws if the parcel
            // holds a null string.
            return GeoPositionNew(
                parcel.readFloat(),
                parcel.readFloat(),
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<GeoPositionNew?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }
}
