/*
 * Holds one day's forecast and makes it Parcelable, so the whole day, with its nested Sun, Moon,
 * CommonValueRange and Forecast values, can be passed through an Android Parcel. The time
 * accessors parse the sun and moon timestamp strings with Joda-Time. They return the hour and
 * minute in the offset written in each string, not the device's zone. writeToParcel and CREATOR
 * must read and write fields in exactly the same sequence, because nested values are written
 * inline into one shared parcel.
 */
package io.dailyweather.weather.forecast.core

import android.os.Parcel
import android.os.Parcelable
import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat

data class DayForecast(
        var date: String,
        var epochDate: Long,
        var sun: Sun,
        var moon: Moon,
        var temperature: CommonValueRange,
        var realFeelTemperature: CommonValueRange,
        var realFeelTemperatureShade: CommonValueRange,
        var hoursOfSun: Float,
        var day: Forecast,
        var night: Forecast,
        var narrative: String = "") : Parcelable {

    /**
     * Throws NullPointerException when sun.rise is null; getTimeMoonRise behaves the same way for
     * moon.rise.
     */
    fun getTimeSunRise(): Array<Int> {
        return getTimeFromDate(getDateFromString(this.sun.rise!!))
    }

    fun getTimeSunSet(): Array<Int> {
        return getTimeFromDate(getDateFromString(this.sun.set))
    }

    fun getTimeMoonRise(): Array<Int> {
        return getTimeFromDate(getDateFromString(this.moon.rise!!))
    }

    fun getTimeMoonSet(): Array<Int> {
        return getTimeFromDate(getDateFromString(this.moon.set))
    }

    /**
     * Returns the sunrise offset in milliseconds. The parsed zone is the fixed offset from the
     * string, so the instant passed to getOffset does not matter; a sunrise ending in +02:00
     * yields 7200000.
     */
    fun getTimeZoneOffset(): Int {
        return getDateFromString(this.sun.rise!!).zone.getOffset(0)
    }

    /**
     * Converts to local time in the parsed offset and returns a two-element array of hour then
     * minute; a time of 05:42 at +02:00 gives [5, 42].
     */
    private fun getTimeFromDate(date: DateTime): Array<Int> {
        val localDateTime = date.toLocalDateTime()
        return arrayOf(localDateTime.hourOfDay, localDateTime.minuteOfHour)
    }

    fun getDateFromString(dateString: String): DateTime {
        // withOffsetParsed keeps the string's own offset as the zone instead of converting to the
        // default zone, which is why the hours above stay in the location's local time.
        val format = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ssZZ").withOffsetParsed()
        return format.parseDateTime(dateString)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(date)
        parcel.writeLong(epochDate)
        // Nested objects append their fields to this same parcel rather than being written as
        // separate Parcelables, so CREATOR must call their creators in this exact order.
        this.sun.writeToParcel(parcel, flags)
        this.moon.writeToParcel(parcel, flags)
        temperature.writeToParcel(parcel, flags)
        realFeelTemperature.writeToParcel(parcel, flags)
        realFeelTemperatureShade.writeToParcel(parcel, flags)
        parcel.writeFloat(hoursOfSun)
        day.writeToParcel(parcel, flags)
        night.writeToParcel(parcel, flags)
        parcel.writeString(narrative)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DayForecast> = object : Parcelable.Creator<DayForecast> {
            override fun createFromParcel(parcel: Parcel): DayForecast {
                // Arguments are evaluated left to right, which makes the reads follow the write
                // order; a null string in the parcel raises NullPointerException at the non-null
                // assertion.
                return DayForecast(
                        parcel.readString()!!,
                        parcel.readLong(),
                        Sun.CREATOR.createFromParcel(parcel),
                        Moon.CREATOR.createFromParcel(parcel),
                        CommonValueRange.CREATOR.createFromParcel(parcel),
                        CommonValueRange.CREATOR.createFromParcel(parcel),
                        CommonValueRange.CREATOR.createFromParcel(parcel),
                        parcel.readFloat(),
                        Forecast.CREATOR.createFromParcel(parcel),
                        Forecast.CREATOR.createFromParcel(parcel),
                        parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<DayForecast?> {
                return arrayOfNulls(size)
            }
        }
    }
}
