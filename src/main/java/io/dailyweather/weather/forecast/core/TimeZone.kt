/*
 * Wraps one Float, GmtOffset, and parcels it as a single float, so the whole parcel form is that
 * one value.
 */
package io.dailyweather.weather.forecast.core

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable

@SuppressLint("ParcelCreator")
data class TimeZone(
        var GmtOffset : Float) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeFloat(GmtOffset)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion named CREATOR gives the class the static CREATOR field that Parcel looks up to
     * rebuild instances.
     */
    companion object CREATOR : Parcelable.Creator<TimeZone> {
        override fun createFromParcel(parcel: Parcel): TimeZone {
            return TimeZone(parcel.readFloat())
        }

        override fun newArray(size: Int): Array<TimeZone?> {
            return arrayOfNulls(size)
        }
    }
}
