/*
 * Flattens a weather alert's nineteen fields into a Parcel and rebuilds it through the static
 * CREATOR. The Parcel holds no field names, only a stream of typed values, so writeToParcel and
 * createFromParcel must list the same types in the same order. Swapping two strings silently mixes
 * up those fields, while a type mismatch misreads that value and every value after it.
 */
package io.dailyweather.weather.forecast.core

import android.os.Parcel
import android.os.Parcelable

data class Alert(
        var detailKey: String,
        var messageTypeCode: Int,
        var messageType: String,
        var productIdentifier: String,
        var phenomena: String,
        var significance: String,
        var eventTrackingNumber: Long,
        var eventDescription: String,
        var severityCode: Int,
        var severity: String,
        var expireTimeLocal: String,
        var expireTimeUTC: Long,
        var ianaTimeZone: String,
        var countryName: String,
        var headlineText: String,
        var source: String,
        var issueTimeLocal: String,
        var identifier: String,
        var processTimeUTC: Long) : Parcelable {

        override fun writeToParcel(parcel: Parcel, flags: Int) {
                // This order is the contract with createFromParcel: 14 strings, two ints
                // (messageTypeCode, severityCode) and three longs (eventTrackingNumber,
                // expireTimeUTC, processTimeUTC), interleaved exactly as listed.
                parcel.writeString(detailKey)
                parcel.writeInt(messageTypeCode)
                parcel.writeString(messageType)
                parcel.writeString(productIdentifier)
                parcel.writeString(phenomena)
                parcel.writeString(significance)
                parcel.writeLong(eventTrackingNumber)
                parcel.writeString(eventDescription)
                parcel.writeInt(severityCode)
                parcel.writeString(severity)
                parcel.writeString(expireTimeLocal)
                parcel.writeLong(expireTimeUTC)
                parcel.writeString(ianaTimeZone)
                parcel.writeString(countryName)
                parcel.writeString(headlineText)
                parcel.writeString(source)
                parcel.writeString(issueTimeLocal)
                parcel.writeString(identifier)
                parcel.writeLong(processTimeUTC)
        }

        /**
         * Zero marks that the parcel holds no special objects such as file descriptors.
         */
        override fun describeContents(): Int {
                return 0
        }

        class Creator : Parcelable.Creator<Alert> {
                override fun createFromParcel(parcel: Parcel): Alert {
                        // Each readString()!! throws a NullPointerException if the sender wrote
                        // null, so every string property is expected to be non-null on the writing
                        // side.
                        return Alert(
                                parcel.readString()!!,
                                parcel.readInt(),
                                parcel.readString()!!,
                                parcel.readString()!!,
                                parcel.readString()!!,
                                parcel.readString()!!,
                                parcel.readLong(),
                                parcel.readString()!!,
                                parcel.readInt(),
                                parcel.readString()!!,
                                parcel.readString()!!,
                                parcel.readLong(),
                                parcel.readString()!!,
                                parcel.readString()!!,
                                parcel.readString()!!,
                                parcel.readString()!!,
                                parcel.readString()!!,
                                parcel.readString()!!,
                                parcel.readLong())
                }

                /**
                 * Lets the framework allocate a typed array when unmarshalling Parcelable arrays;
                 * every slot starts as null until it is filled.
                 */
                override fun newArray(size: Int): Array<Alert?> {
                        return arrayOfNulls(size)
                }
        }

        companion object {
                /**
                 * JvmField makes CREATOR a plain static field, which is how the Android framework
                 * finds the creator by reflection.
                 */
                @JvmField
                val CREATOR: Parcelable.Creator<Alert> = Creator()
        }

}
