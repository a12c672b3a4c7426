/*
 * Holds four link strings and writes them to a Parcel in constructor order. CREATOR reads them
 * back in that same order to rebuild the object.
 */
package io.dailyweather.weather.forecast.core

import android.os.Parcel
import android.os.Parcelable

class LinkUser(
    var self: String,
    var html: String,
    var download: String,
    var download_location: String) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(this.self)
        parcel.writeString(this.html)
        parcel.writeString(this.download)
        parcel.writeString(this.download_location)
    }

    companion object CREATOR : Parcelable.Creator<LinkUser> {
        /**
         * Every readString is cast to String, so a null read for any of the four throws rather
         * than producing a LinkUser.
         */
        override fun createFromParcel(parcel: Parcel): LinkUser {
            return LinkUser(parcel.readString()as String,
                            parcel.readString()as String,
                            parcel.readString()as String,
                            parcel.readString()as String)
        }

        override fun newArray(size: Int): Array<LinkUser?> {
            return arrayOfNulls(size)
        }
    }
}
