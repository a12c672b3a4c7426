/*
 * A photo author with a nested ProfileImage and LinkUser. The whole object goes into one parcel
 * stream: three strings, then each nested object inline.
 */
package io.dailyweather.weather.forecast.core

import android.os.Parcel
import android.os.Parcelable

class User(var id: String, var username: String, var name: String, var profile_image: ProfileImage, var links: LinkUser) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(username)
        parcel.writeString(name)
        // The nested objects are written inline with no length or marker. createFromParcel must
        // therefore read them at exactly this point, after the three strings.
        profile_image.writeToParcel(parcel, flags)
        links.writeToParcel(parcel, flags)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<User> {
        /**
         * The three strings are read first, then ProfileImage and LinkUser read their own fields
         * from the same stream, in the same order as writeToParcel.
         */
        override fun createFromParcel(parcel: Parcel): User =
            User(parcel.readString()!!, parcel.readString()!!, parcel.readString()!!,
                ProfileImage.CREATOR.createFromParcel(parcel), LinkUser.CREATOR.createFromParcel(parcel))

        override fun newArray(size: Int): Array<User?> = arrayOfNulls(size)
    }
}
