package io.dailyweather.weather.forecast.core

import android.os.Parcel
import android.os.Parcelable

data class PressureTendency(var localizedText: String, var code: String) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(localizedText)
        parcel.writeString(code)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PressureTendency> {
        override fun createFromParcel(parcel: Parcel): PressureTendency {
            // Reads localizedText, then code, in write order. A null string in the parcel fails
            // the !! with a NullPointerException.
            return PressureTendency(parcel.readString()!!, parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<PressureTendency?> {
            return arrayOfNulls(size)
        }
    }

}
