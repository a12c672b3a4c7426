/*
 * Describes a moon's rise, set, phase and age and moves it through a Parcel. Rise may be null and
 * is read back without a cast. The other two strings are cast to String and throw if null. As a
 * data class, equality covers all six properties.
 */
package io.dailyweather.weather.forecast.core

import android.os.Parcel
import android.os.Parcelable

data class Moon(
    var rise: String?,
    var epochRise: Long,
    var set: String,
    var epochSet: Long,
    var phase: String,
    var age: Int): Parcelable{

    /**
     * Zero reports that no file descriptors or other special objects are written.
     */
    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // rise is the only nullable property; writeString keeps a null and readString returns it.
        parcel.writeString(this.rise)
        parcel.writeLong(this.epochRise)
        parcel.writeString(this.set)
        parcel.writeLong(this.epochSet)
        parcel.writeString(this.phase)
        parcel.writeInt(this.age)
    }

    companion object CREATOR : Parcelable.Creator<Moon> {
        override fun createFromParcel(parcel: Parcel): Moon {
            return Moon(
                parcel.readString(),
                parcel.readLong(),
                parcel.readString()as String,
                parcel.readLong(),
                parcel.readString()as String,
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<Moon?> {
            return arrayOfNulls(size)
        }
    }
}
