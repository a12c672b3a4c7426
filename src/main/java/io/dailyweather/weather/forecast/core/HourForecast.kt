package io.dailyweather.weather.forecast.core

import android.os.Parcel
import android.os.Parcelable

data class HourForecast(
    var DateTime: String,
    var EpochDateTime: Long,
    var WeatherIcon: Int,
    var IconPhrase: String,
    var Temperature: UnitSystem,
    var RealFeelTemperature: UnitSystem,
    var Wind: HWind ,
    var PrecipitationProbability: Int,
    var RelativeHumidity: Int,
    var CloudCover: Int,
    var WxPhraseLong: String): Parcelable
    {

    override fun describeContents(): Int = 0
    // Fields are written in constructor order, and createFromParcel reads them back in that same
    // order, so adding, removing or reordering a field here needs the same change there.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(this.DateTime)
        parcel.writeLong(this.EpochDateTime)
        parcel.writeInt(this.WeatherIcon)
        parcel.writeString(this.IconPhrase)
        // Nested objects are written inline with no null marker, so all three must be non-null,
        // and the reader consumes them in this exact position.
        this.Temperature.writeToParcel(parcel,flags)
        this.RealFeelTemperature.writeToParcel(parcel,flags)
        this.Wind.writeToParcel(parcel,flags)
        parcel.writeInt(this.PrecipitationProbability)
        parcel.writeInt(this.RelativeHumidity)
        parcel.writeInt(this.CloudCover)
        parcel.writeString(this.WxPhraseLong)
    }

    // Named CREATOR because Android looks up this static field to rebuild parcelled instances.
    companion object CREATOR : Parcelable.Creator<HourForecast> {
        override fun createFromParcel(parcel: Parcel): HourForecast {
            return HourForecast(
                parcel.readString()as String,
                parcel.readLong(),
                parcel.readInt(),
                parcel.readString()as String,
                UnitSystem.CREATOR.createFromParcel(parcel),
                UnitSystem.CREATOR.createFromParcel(parcel),
                HWind.CREATOR.createFromParcel(parcel),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString()as String
            )
        }

        override fun newArray(size: Int): Array<HourForecast?> {
            return arrayOfNulls(size)
        }
    }
}
