package io.dailyweather.weather.forecast.core

import android.os.Parcel
import android.os.Parcelable

data class Moon(
    var Rise: String?,
    var EpochRise: Long,
    var Set: String,
    var EpochSet: Long,
    var Phase: String,
    var Age: Int): Parcelable{

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Rise is the only nullable property; writeString keeps a null and readString returns it.
        parcel.writeString(this.Rise)
        parcel.writeLong(this.EpochRise)
        parcel.writeString(this.Set)
        parcel.writeLong(this.EpochSet)
        parcel.writeString(this.Phase)
        parcel.writeInt(this.Age)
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
