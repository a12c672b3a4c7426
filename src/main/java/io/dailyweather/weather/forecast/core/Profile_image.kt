package io.dailyweather.weather.forecast.core

import android.os.Parcel
import android.os.Parcelable

class Profile_image(var small: String, var medium: String, var large: String) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(small)
        parcel.writeString(medium)
        parcel.writeString(large)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Profile_image> {
        override fun createFromParcel(parcel: Parcel): Profile_image {
            // Arguments are evaluated left to right, so the reads match the small, medium, large
            // write order. Reordering the writes would silently swap the sizes.
            return Profile_image(parcel.readString()!!, parcel.readString()!!, parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<Profile_image?> {
            return arrayOfNulls(size)
        }
    }

}
