/*
 * Five address sizes of one photo, from raw to thumb, parcelled as five strings in declaration
 * order.
 */
package io.dailyweather.weather.forecast.core

import android.os.Parcel
import android.os.Parcelable

class Urls(var raw: String, var full: String, var regular: String, var small: String, var thumb: String) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(raw)
        parcel.writeString(full)
        parcel.writeString(regular)
        parcel.writeString(small)
        parcel.writeString(thumb)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<Urls> {
        /**
         * All five values are strings, so reading them out of the raw, full, regular, small, thumb
         * write order would silently swap sizes instead of failing.
         */
        override fun createFromParcel(parcel: Parcel): Urls =
            Urls(parcel.readString()!!, parcel.readString()!!, parcel.readString()!!, parcel.readString()!!, parcel.readString()!!)

        override fun newArray(size: Int): Array<Urls?> = arrayOfNulls(size)
    }
}
