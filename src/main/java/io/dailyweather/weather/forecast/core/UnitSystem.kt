/*
 * Pairs a Float value with an optional unit string and an Int unitType, and parcels the three in
 * the order float, string, int.
 */
package io.dailyweather.weather.forecast.core

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable

@SuppressLint("ParcelCreator")
data class UnitSystem(var value:Float,
                      var unit:String? ="",
                      var unitType: Int
                      ) : Parcelable{

    /**
     * unit may be null. writeString stores null and readString returns null, so the empty-string
     * default is not restored.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeFloat(value)
        parcel.writeString(unit)
        parcel.writeInt(unitType)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<UnitSystem> {
        override fun createFromParcel(parcel: Parcel): UnitSystem {
            // Reads follow the float, string, int write order, because a Parcel keeps no field
            // names. unit is passed explicitly here, so its constructor default does not apply on
            // this path.
            return UnitSystem(
                    parcel.readFloat(),
                    parcel.readString(),
                    parcel.readInt())
        }

        override fun newArray(size: Int): Array<UnitSystem?> {
            return arrayOfNulls(size)
        }
    }

}
