/*
 * Carries an area's id and localized name across Android Parcel boundaries, such as Intent extras
 * or saved state. writeToParcel writes both strings, and the static CREATOR rebuilds an instance
 * by reading them back in the same sequence.
 */
package io.dailyweather.weather.forecast.core

import android.os.Parcel
import android.os.Parcelable

data class AdministrativeArea(
        var id: String,
        var localizedName: String) : Parcelable {

        override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeString(id)
                parcel.writeString(localizedName)
        }

        override fun describeContents(): Int {
                return 0
        }

        class Creator : Parcelable.Creator<AdministrativeArea> {
                /**
                 * Each !! throws if the parcel held a null string, so both fields must be non-null
                 * when they are written.
                 */
                override fun createFromParcel(parcel: Parcel): AdministrativeArea {
                        // Reads must follow the write order exactly: id first, then localizedName.
                        return AdministrativeArea(
                                parcel.readString()!!,
                                parcel.readString()!!)
                }

                override fun newArray(size: Int): Array<AdministrativeArea?> {
                        return arrayOfNulls(size)
                }
        }

        companion object {
                @JvmField
                val CREATOR: Parcelable.Creator<AdministrativeArea> = Creator()
        }
}
