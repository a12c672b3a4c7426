/*
 * Holds a minimum and maximum UnitSystem value as a pair and makes the pair Parcelable by handing
 * each value to UnitSystem's own writeToParcel and CREATOR. The two values are written and read
 * back in the same order, minimum then maximum.
 */
package io.dailyweather.weather.forecast.core

import android.os.Parcel
import android.os.Parcelable

data class CommonValueRange(var minimum: UnitSystem, var maximum: UnitSystem): Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        minimum.writeToParcel(out, flags)
        maximum.writeToParcel(out, flags)
    }

    class Creator: Parcelable.Creator<CommonValueRange> {
        override fun createFromParcel(parcel: Parcel): CommonValueRange {
            // Kotlin evaluates arguments left to right, so the first value read becomes minimum,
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
