/*
 * Carries one CommonValue for the past 24 hours and makes it Parcelable by handing all parcel work
 * to CommonValue's own writeToParcel and CREATOR.
 */
package io.dailyweather.weather.forecast.core

import android.os.Parcel
import android.os.Parcelable

data class PrecipitationSummary(var past24Hours: CommonValue) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        past24Hours.writeToParcel(parcel, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PrecipitationSummary> {
        override fun createFromParcel(parcel: Parcel): PrecipitationSummary {
            // No bytes of its own are written, so the parcel holds exactly CommonValue's layout
            // and is read back through CommonValue.CREATOR.
            return PrecipitationSummary(CommonValue.CREATOR.createFromParcel(parcel))
        }

        override fun newArray(size: Int): Array<PrecipitationSummary?> {
            return arrayOfNulls(size)
        }
    }

}
