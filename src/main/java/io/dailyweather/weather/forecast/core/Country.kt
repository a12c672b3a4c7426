/*
 * Pairs a country id with its localized name so the pair can cross a Parcel as two strings.
 */
package io.dailyweather.weather.forecast.core

import android.os.Parcel
import android.os.Parcelable

data class Country(var id: String, var localizedName: String): Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        // The read order in createFromParcel must match: id first, then localizedName.
        out.writeString(id)
        out.writeString(localizedName)
    }

    class Creator: Parcelable.Creator<Country> {
        override fun createFromParcel(parcel: Parcel): Country {
            // Both properties are non-null, so if the parcel holds a null at either position, !!
            // throws a NullPointerException instead of building a Country with a null field.
            return Country(parcel.readString()!!, parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<Country?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Country> = Creator()
    }
}
