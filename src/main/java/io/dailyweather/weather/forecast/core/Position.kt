/*
 * A latitude and longitude pair kept as floats, parcelled as two floats.
 */
package io.dailyweather.weather.forecast.core

import android.os.Parcel
import android.os.Parcelable

class Position(var latitude: Float, var longitude: Float) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeFloat(latitude)
        parcel.writeFloat(longitude)
    }

    override fun describeContents(): Int = 0

    /**
     * Naming the companion CREATOR supplies the static field Parcelable needs. The reads take
     * latitude before longitude, as they were written.
     */
    companion object CREATOR : Parcelable.Creator<Position> {
        override fun createFromParcel(parcel: Parcel): Position = Position(parcel.readFloat(), parcel.readFloat())

        override fun newArray(size: Int): Array<Position?> = arrayOfNulls(size)
    }
}
