/*
 * Holds a direction in degrees with localized and English labels. It is parcelled as one int
 * followed by two strings, and CREATOR reads them back in that order.
 */
package io.dailyweather.weather.forecast.core

import android.os.Parcel
import android.os.Parcelable

data class Direction(var degrees: Int, var localized: String, var english: String) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * localized and english are both strings, so a mismatched read order would swap them silently.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(degrees)
        parcel.writeString(localized)
        parcel.writeString(english)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Direction> = object : Parcelable.Creator<Direction> {
            override fun createFromParcel(parcel: Parcel): Direction {
                // Left-to-right argument evaluation reads degrees, then localized, then english,
                // matching writeToParcel.
                return Direction(parcel.readInt(), parcel.readString()!!, parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<Direction?> {
                return arrayOfNulls(size)
            }
        }
    }
}
