/*
 * Holds one hour of forecast data and moves it through an Android Parcel. writeToParcel writes the
 * eleven properties in constructor order, and temperature, realFeelTemperature and wind write
 * themselves through their own writeToParcel. CREATOR.createFromParcel reads them back in that
 * same order, so the two lists must change together.
 */
package io.dailyweather.weather.forecast.core

import android.os.Parcel
import android.os.Parcelable

data class HourForecast(
    var dateTime: String,
    var epochDateTime: Long,
    var weatherIcon: Int,
    var iconPhrase: String,
    var temperature: UnitSystem,
    var realFeelTemperature: UnitSystem,
    var wind: HWind ,
    var precipitationProbability: Int,
    var relativeHumidity: Int,
    var cloudCover: Int,
    var wxPhraseLong: String): Parcelable
    {

    override fun describeContents(): Int = 0
    // Parcel values carry no names, so a write that is reordered or added here without the
    // matching read in createFromParcel shifts every later field.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(this.dateTime)
        parcel.writeLong(this.epochDateTime)
        parcel.writeInt(this.weatherIcon)
        parcel.writeString(this.iconPhrase)
        this.temperature.writeToParcel(parcel,flags)
        this.realFeelTemperature.writeToParcel(parcel,flags)
        this.wind.writeToParcel(parcel,flags)
        parcel.writeInt(this.precipitationProbability)
        parcel.writeInt(this.relativeHumidity)
        parcel.writeInt(this.cloudCover)
        parcel.writeString(this.wxPhraseLong)
    }

    companion object CREATOR : Parcelable.Creator<HourForecast> {
        /**
         * Each readString is cast to String, so a null written for any string property makes this
         * throw instead of building the object.
         */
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
