/*
 * Holds seven link strings and copies them through an Android Parcel, writing and reading them
 * strictly in constructor order, from self to followers.
 */
package io.dailyweather.weather.forecast.core

import android.os.Parcel
import android.os.Parcelable

class Links(
    var self: String,
    var html: String,
    var photos: String,
    var likes: String,
    var portfolio: String,
    var following: String,
    var followers: String ): Parcelable {
    override fun describeContents(): Int = 0

    /**
     * Order is the only key the reader has, so swapping two writes would silently swap those
     * values on the other side.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(this.self)
        parcel.writeString(this.html)
        parcel.writeString(this.photos)
        parcel.writeString(this.likes)
        parcel.writeString(this.portfolio)
        parcel.writeString(this.following)
        parcel.writeString(this.followers)
    }

    companion object CREATOR : Parcelable.Creator<Links> {
        override fun createFromParcel(parcel: Parcel): Links {
            return Links(
                parcel.readString()as String,
                parcel.readString()as String,
                parcel.readString()as String,
                parcel.readString()as String,
                parcel.readString()as String,
                parcel.readString()as String,
                parcel.readString()as String
            )
        }

        /**
         * Returns an array of the requested size filled with nulls, which callers of the
         * Parcelable contract fill in later.
         */
        override fun newArray(size: Int): Array<Links?> {
            return arrayOfNulls(size)
        }
    }
}
