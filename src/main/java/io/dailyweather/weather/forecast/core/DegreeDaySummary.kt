/*
 * Pairs heating and cooling CommonValue entries and makes them Parcelable. Each entry writes its
 * own fields inline into the shared parcel, and CREATOR reads them back in the same order.
 */
package io.dailyweather.weather.forecast.core

import android.os.Parcel
import android.os.Parcelable

data class DegreeDaySummary(var Heating: CommonValue, var Cooling: CommonValue) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        Heating.writeToParcel(parcel, flags)
        Cooling.writeToParcel(parcel, flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DegreeDaySummary> = object : Parcelable.Creator<DegreeDaySummary> {
            override fun createFromParcel(parcel: Parcel): DegreeDaySummary {
                // Both fields have the same type, so the first read must go to Heating; swapping
                // them would exchange the values without any error.
                return DegreeDaySummary(
                        CommonValue.CREATOR.createFromParcel(parcel),
                        CommonValue.CREATOR.createFromParcel(parcel))
            }

            override fun newArray(size: Int): Array<DegreeDaySummary?> {
                return arrayOfNulls(size)
            }
        }
    }
}
