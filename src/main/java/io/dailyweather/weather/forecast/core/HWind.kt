package io.dailyweather.weather.forecast.core

import android.os.Parcel
import android.os.Parcelable

data class HWind (
   var direction: Direction,
   var speed: UnitSystem,
   var windDirectionCardinal: String?,
) : Parcelable {
    /**
     * Both nested objects write themselves inline into the same parcel, so createFromParcel must
     * read direction, then UnitSystem, then the string, in this order.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        this.direction.writeToParcel(parcel, flags)
        speed.writeToParcel(parcel, flags)
        // May write null. readString() hands it back as null, so it is read without an assertion.
        parcel.writeString(windDirectionCardinal)
    }

    companion object CREATOR : Parcelable.Creator<HWind> {
        override fun createFromParcel(parcel: Parcel): HWind {
            return HWind(
                Direction.CREATOR.createFromParcel(parcel),
                UnitSystem.CREATOR.createFromParcel(parcel),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<HWind?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }
}
