/*
 * Holds one rain alert's expiry, forecast times, overall type and phrases, and copies all nine
 * fields to a Parcel and back in declaration order.
 */
package io.dailyweather.weather.forecast.core

import android.os.Parcel
import android.os.Parcelable

data class RainAlert(var expireTimeGmt:String, var fcstValid:Long,var fcstValidLocal:String,var overallType:Int,
                     var phrase:String,var tersePhrase:String,var precipDay:String,var precipTime24hr:String,var precipTime12hr:String) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The write order sets the parcel layout: string, long, string, int, then five strings.
        parcel.writeString(expireTimeGmt)
        parcel.writeLong(fcstValid)
        parcel.writeString(fcstValidLocal)
        parcel.writeInt(overallType)
        parcel.writeString(phrase)
        parcel.writeString(tersePhrase)
        parcel.writeString(precipDay)
        parcel.writeString(precipTime24hr)
        parcel.writeString(precipTime12hr)

    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<RainAlert> {
        override fun createFromParcel(parcel: Parcel): RainAlert {
            // Reads must follow the same type sequence as writeToParcel; swapping readLong and
            // readInt would misalign every later field. Any null string fails its !!.
            return RainAlert(parcel.readString()!!, parcel.readLong(),parcel.readString()!!, parcel.readInt(),parcel.readString()!!, parcel.readString()!!,parcel.readString()!!, parcel.readString()!!,parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<RainAlert?> {
            return arrayOfNulls(size)
        }
    }

}
