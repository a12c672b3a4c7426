package io.dailyweather.weather.forecast.core

import android.os.Parcel
import android.os.Parcelable

data class Direction(var Degrees: Int, var Localized: String, var English: String) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Localized and English are both strings, so a mismatched read order would swap them silently.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(Degrees)
        parcel.writeString(Localized)
        parcel.writeString(English)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Direction> = object : Parcelable.Creator<Direction> {
            override fun createFromParcel(parcel: Parcel): Direction {
                // Arguments are evaluated left to right, so the reads follow the write order.
                return Direction(parcel.readInt(), parcel.readString()!!, parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<Direction?> {
                return arrayOfNulls(size)
            }
        }
    }
}
