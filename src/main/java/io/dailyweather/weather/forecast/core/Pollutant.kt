/*
 * Carries one air-quality pollutant reading through Intents and Bundles as a Parcelable.
 * writeToParcel and CREATOR must list the five fields in the same order, because the parcel is
 * read back by position and not by name.
 */
package io.dailyweather.weather.forecast.core

import android.os.Parcel
import android.os.Parcelable

/**
 * One pollutant of the air-quality feed.
 */
data class Pollutant(
    var name: String,
    var phrase: String,
    var amount: Float,
    var unit: String,
    var index: Int
) : Parcelable {
    override fun describeContents(): Int = 0

    /**
     * The fields are written as name, phrase, amount, unit, index, the order createFromParcel
     * reads them.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        dest.writeString(phrase)
        dest.writeFloat(amount)
        dest.writeString(unit)
        dest.writeInt(index)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Pollutant> = object : Parcelable.Creator<Pollutant> {
            override fun createFromParcel(source: Parcel): Pollutant =
                Pollutant(source.readString()!!, source.readString()!!, source.readFloat(), source.readString()!!, source.readInt())

            override fun newArray(size: Int): Array<Pollutant?> = arrayOfNulls(size)
        }
    }
}
