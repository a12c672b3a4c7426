/*
 * Wraps one CommonValue speed and parcels it by handing off to CommonValue's own writeToParcel and
 * CREATOR, so a WindGust parcel holds exactly what a CommonValue writes and nothing more.
 */
package io.dailyweather.weather.forecast.core

import android.os.Parcel
import android.os.Parcelable

data class WindGust(
    var Speed: CommonValue
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        Speed.writeToParcel(dest, flags)
    }

    companion object CREATOR : Parcelable.Creator<WindGust> {
        override fun createFromParcel(parcel: Parcel): WindGust {
            return WindGust(
                CommonValue.CREATOR.createFromParcel(parcel)
            )
        }

        override fun newArray(size: Int): Array<WindGust?> {
            return arrayOfNulls(size)
        }
    }
}
