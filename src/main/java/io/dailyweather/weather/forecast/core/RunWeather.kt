/*
 * Holds long and short run-weather indexes and categories for one daypart, and copies the five
 * fields to a Parcel and back in constructor order.
 */
package io.dailyweather.weather.forecast.core

import android.os.Parcel
import android.os.Parcelable

data class RunWeather(var daypartName: String, var longRunWeatherIndex: Int, var shortRunWeatherIndex: Int, var longRunWeatherCategory: String,
                      var shortRunWeatherCategory: String) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(daypartName)
        parcel.writeInt(longRunWeatherIndex)
        parcel.writeInt(shortRunWeatherIndex)
        parcel.writeString(longRunWeatherCategory)
        parcel.writeString(shortRunWeatherCategory)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<RunWeather> {
        override fun createFromParcel(parcel: Parcel): RunWeather {
            // The two readInt calls take longRunWeatherIndex before shortRunWeatherIndex, as
            // written; since both are ints, swapping them would raise no error and would silently
            // exchange the values.
            return RunWeather(parcel.readString()!!, parcel.readInt(), parcel.readInt(), parcel.readString()!!, parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<RunWeather?> {
            return arrayOfNulls(size)
        }
    }

}
