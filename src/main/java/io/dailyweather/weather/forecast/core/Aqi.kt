/*
 * Holds an air quality reading and flattens it into an Android Parcel. writeToParcel writes the
 * index, four strings, a count and then each Pollutant. Creator reads them back in that same
 * order, so the two methods must change together.
 */
package io.dailyweather.weather.forecast.core

import android.os.Parcel
import android.os.Parcelable

data class Aqi(
    var airQualityIndex: Int,
    var source: String,
    var groupText: String,
    var groupTitle: String,
    var general: String,
    var pollutants: List<Pollutant>,
) : Parcelable {
    override fun describeContents(): Int {
        return 0;
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(airQualityIndex)
        dest.writeString(source)
        dest.writeString(groupText)
        dest.writeString(groupTitle)
        dest.writeString(general)
        // The size prefix tells createFromParcel how many Pollutant entries to read; an empty list
        // writes 0 and reads back as an empty list.
        dest.writeInt(pollutants.size)
        pollutants.forEach {
            it.writeToParcel(dest, flags)
        }
    }

    class Creator : Parcelable.Creator<Aqi> {
        override fun createFromParcel(source: Parcel): Aqi {
            return Aqi(
                source.readInt(),
                source.readString()!!,
                source.readString()!!,
                source.readString()!!,
                source.readString()!!,
                MutableList(source.readInt()) {
                    // Each call consumes the next Pollutant from the parcel in turn, mirroring the
                    // forEach order in writeToParcel.
                    Pollutant.CREATOR.createFromParcel(source)
                }
            )
        }

        override fun newArray(size: Int): Array<Aqi?> {
            return arrayOfNulls(size)
        }

    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Aqi> = Creator()
    }
}
