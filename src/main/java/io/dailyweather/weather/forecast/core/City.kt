/*
 * Describes a city with its identifiers, names, country, administrative area, optional position
 * and a current-city flag, and is both Parcelable and Serializable. writeToParcel writes the
 * fields in declaration order and hands country and administrativeArea to their own writers.
 * Creator reads them back in exactly that order, so an added or reordered field must change in
 * both places.
 */
package io.dailyweather.weather.forecast.core

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

data class City(
    var key: String,
    var localizedName: String,
    var country: Country,
    var countryName: String,
    var countryCode: String,
    var postalKey: String,
    var nameCity: String,
    var ianaTimeZone: String,
    var placeId: String,
    var districtCode: String,
    var administrativeArea: AdministrativeArea,
    var geoPosition: GeoPosition? = null,
    var isCurrentCity: Boolean = false
) : Parcelable, Serializable {
    override fun describeContents(): Int {
        return 0;
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(key)
        dest.writeString(localizedName)
        country.writeToParcel(dest, flags)
        dest.writeString(countryName)
        dest.writeString(countryCode)
        dest.writeString(postalKey)
        dest.writeString(nameCity)
        dest.writeString(ianaTimeZone)
        dest.writeString(placeId)
        dest.writeString(districtCode)
        administrativeArea.writeToParcel(dest, flags)
        // The nullable geoPosition goes through writeSerializable, which also records null, and is
        // read back with a nullable cast.
        dest.writeSerializable(geoPosition)
        // The Boolean is stored as an Int, 1 for true and 0 for false; on read any nonzero value
        // becomes true.
        dest.writeInt(if (isCurrentCity) 1 else 0)
    }

    class Creator : Parcelable.Creator<City> {
        override fun createFromParcel(source: Parcel): City {
            // Each readString()!! throws if its slot holds null; writeToParcel never writes one,
            // because every String field is non-null.
            return City(
                source.readString()!!,
                source.readString()!!,
                Country.CREATOR.createFromParcel(source),
                source.readString()!!,
                source.readString()!!,
                source.readString()!!,
                source.readString()!!,
                source.readString()!!,
                source.readString()!!,
                source.readString()!!,
                AdministrativeArea.CREATOR.createFromParcel(source),
                source.readSerializable() as GeoPosition?,
                source.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<City?> {
            return arrayOfNulls(size)
        }

    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<City> = Creator()
    }
}
