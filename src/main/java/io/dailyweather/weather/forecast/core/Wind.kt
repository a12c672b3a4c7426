package io.dailyweather.weather.forecast.core

import android.os.Parcel
import android.os.Parcelable

data class Wind(
    var direction: Direction,
    var speed: CommonValue
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * direction is written first and speed second, with nothing marking where one ends.
     * createFromParcel reads them in the same order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        direction.writeToParcel(dest, flags)
        speed.writeToParcel(dest, flags)
    }

    /**
     * Naming the companion CREATOR gives Wind a static CREATOR field, which is the field
     * Parcelable reflection looks for.
     */
    companion object CREATOR : Parcelable.Creator<Wind> {
        override fun createFromParcel(parcel: Parcel): Wind {
            return Wind(
                Direction.CREATOR.createFromParcel(parcel),
                CommonValue.CREATOR.createFromParcel(parcel)
            )
        }

        override fun newArray(size: Int): Array<Wind?> {
            return arrayOfNulls(size)
        }

    }
}
