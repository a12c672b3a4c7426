/*
 * Groups three CommonValueRange values under 6-, 12- and 24-hour names. It parcels them by handing
 * the same Parcel to each range's own writeToParcel and CREATOR, so the parcel holds only the
 * three ranges, back to back.
 */
package io.dailyweather.weather.forecast.core

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable

@SuppressLint("ParcelCreator")
data class TemperatureSummary(var Past6HourRange: CommonValueRange,
                              var Past12HourRange: CommonValueRange,
                              var Past24HourRange: CommonValueRange
) : Parcelable{

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        Past6HourRange.writeToParcel(parcel,flags)
        Past12HourRange.writeToParcel(parcel, flags)
        Past24HourRange.writeToParcel(parcel, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TemperatureSummary> {
        override fun createFromParcel(parcel: Parcel): TemperatureSummary {
            // Reads in the same 6, 12, 24 order the writer used. All three share one type, so a
            // reordering would not fail but would silently swap the ranges.
            return TemperatureSummary(
                    CommonValueRange.CREATOR.createFromParcel(parcel),
                    CommonValueRange.CREATOR.createFromParcel(parcel),
                    CommonValueRange.CREATOR.createFromParcel(parcel))
        }

        override fun newArray(size: Int): Array<TemperatureSummary?> {
            return arrayOfNulls(size)
        }
    }
}
