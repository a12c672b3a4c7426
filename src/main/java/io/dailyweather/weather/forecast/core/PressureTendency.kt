package io.dailyweather.weather.forecast.core

import android.os.Parcel
import android.os.Parcelable

data class PressureTendency(var LocalizedText: String, var Code: String) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(LocalizedText)
        parcel.writeString(Code)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PressureTendency> {
        override fun createFromParcel(parcel: Parcel): PressureTendency {
            // Reads LocalizedText, then Code, in write order. A null string in the parcel fails
            // the !! with a NullPointerException.
            return PressureTendency(parcel.readString()!!, parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<PressureTendency?> {
            return arrayOfNulls(size)
        }
    }

}
