/*
 * Holds camera metadata for a photo: make, model, exposure time, aperture and focal length as
 * strings, and ISO as a float. It is parcelled in that field order. It is not a data class, so
 * equality compares references.
 */
package io.dailyweather.weather.forecast.core

import android.os.Parcel
import android.os.Parcelable

class Exif(var make: String, var model: String, var exposure_time: String, var aperture: String, var focal_length: String, var iso: Float) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(make)
        parcel.writeString(model)
        parcel.writeString(exposure_time)
        parcel.writeString(aperture)
        parcel.writeString(focal_length)
        parcel.writeFloat(iso)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Exif> = object : Parcelable.Creator<Exif> {
            override fun createFromParcel(parcel: Parcel): Exif {
                // The five string reads map by position only, so any change to the write order
                // must be mirrored here. A null string in the parcel raises NullPointerException
                // at the assertion.
                return Exif(
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readFloat())
            }

            override fun newArray(size: Int): Array<Exif?> {
                return arrayOfNulls(size)
            }
        }
    }
}
