/*
 * Holds a place as four strings plus a Position and passes it through a Parcel. The strings go
 * first and the Position writes itself last. createFromParcel reads in that same order and hands
 * the rest of the parcel to Position's CREATOR.
 */
package io.dailyweather.weather.forecast.core

import android.os.Parcel
import android.os.Parcelable

class Location(
    var title: String,
    var name: String,
    var city: String,
    var country: String,
    var position: Position): Parcelable {

    override fun describeContents(): Int = 0
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(this.title)
        parcel.writeString(this.name)
        parcel.writeString(this.city)
        parcel.writeString(this.country)
        // Position appends its own data after the four strings, so it must stay last to match the
        // read.
        this.position.writeToParcel(parcel,flags)
    }

    companion object CREATOR : Parcelable.Creator<Location> {
        override fun createFromParcel(parcel: Parcel): Location {
            return Location(
                parcel.readString()as String,
                parcel.readString()as String,
                parcel.readString()as String,
                parcel.readString()as String,
                Position.CREATOR.createFromParcel(parcel)
            )
        }

        override fun newArray(size: Int): Array<Location?> {
            return arrayOfNulls(size)
        }
    }
}
