/*
 * Carries a sunrise and sunset pair, each as a text value plus a Long epoch value, and copies it
 * into an Android Parcel and back. writeToParcel and createFromParcel must handle the four fields
 * in the same order (string, long, string, long), because a Parcel stores values by position and
 * keeps no field names.
 */
package io.dailyweather.weather.forecast.core

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable

@SuppressLint("ParcelCreator")
data class Sun(var rise: String?,
               var epochRise: Long,
               var set: String,
               var epochSet: Long) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(rise)
        parcel.writeLong(epochRise)
        parcel.writeString(set)
        parcel.writeLong(epochSet)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Sun> {
        override fun createFromParcel(parcel: Parcel): Sun {
            // set is read with !!, so a null string in the parcel throws here; rise may stay null.
            return Sun(
                    parcel.readString(),
                    parcel.readLong(),
                    parcel.readString()!!,
                    parcel.readLong())
        }

        override fun newArray(size: Int): Array<Sun?> {
            return arrayOfNulls(size)
        }
    }


}
