package io.dailyweather.weather.forecast.core

import android.os.Parcel
import android.os.Parcelable

data class CommonValueRange(var Minimum: UnitSystem, var Maximum: UnitSystem): Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        Minimum.writeToParcel(out, flags)
        Maximum.writeToParcel(out, flags)
    }

    class Creator: Parcelable.Creator<CommonValueRange> {
        override fun createFromParcel(parcel: Parcel): CommonValueRange {
            // Kotlin evaluates arguments left to right, so the first value read becomes Minimum,
            // matching the write order.
            return CommonValueRange(UnitSystem.CREATOR.createFromParcel(parcel), UnitSystem.CREATOR.createFromParcel(parcel))
        }

        override fun newArray(size: Int): Array<CommonValueRange?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CommonValueRange> = Creator()
    }
}
