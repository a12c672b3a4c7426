package io.dailyweather.weather.forecast.core

import android.os.Parcel
import android.os.Parcelable

data class CommonValue(
    var metric: UnitSystem,
    var imperial: UnitSystem
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        metric.writeToParcel(dest, flags)
        imperial.writeToParcel(dest, flags)
    }

    class Creator : Parcelable.Creator<CommonValue> {
        override fun createFromParcel(source: Parcel): CommonValue {
            // Arguments are evaluated left to right, so the first UnitSystem read becomes metric,
            // matching the write order. Swapping either side silently swaps the units.
            return CommonValue(
                UnitSystem.CREATOR.createFromParcel(source),
                UnitSystem.CREATOR.createFromParcel(source)
            )

        }

        override fun newArray(size: Int): Array<CommonValue?> {
            return arrayOfNulls(size)
        }

    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CommonValue> = Creator()
    }

}
