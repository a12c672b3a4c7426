/*
 * Holds three image strings, small, medium and large, and writes them to a Parcel and reads them
 * back in that order. As a plain class rather than a data class, equality is by reference.
 */
package io.dailyweather.weather.forecast.core

import android.os.Parcel
import android.os.Parcelable

class ProfileImage(var small: String, var medium: String, var large: String) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(small)
        parcel.writeString(medium)
        parcel.writeString(large)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ProfileImage> {
        override fun createFromParcel(parcel: Parcel): ProfileImage {
            // Reads small, medium, then large, matching write order; a null string fails the !!
            // with a NullPointerException.
            return ProfileImage(parcel.readString()!!, parcel.readString()!!, parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<ProfileImage?> {
            return arrayOfNulls(size)
        }
    }

}
