/*
 * Holds one photo record made of strings, floats, booleans and five nested Parcelable objects, and
 * copies it into a Parcel and back. writeToParcel emits the twenty fields in declaration order,
 * and createFromParcel reads them back in exactly that order. Adding, removing or reordering a
 * field means changing both methods together, or every later read lands on the wrong value.
 */
package io.dailyweather.weather.forecast.core

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable

@SuppressLint("ParcelCreator")
class UnSplashPhoto(

        var id: String,
        var created_at: String,
        var updated_at: String,
        var width: Float,
        var height: Float,
        var color: String,
        var description: String,
        var urls: Urls,
        var links: Links,
        var sponsored: Boolean,
        var sponsored_by: String,
        var sponsored_impressions_id: String,
        var likes: Float,
        var liked_by_user: Boolean,
        var slug: String,
        var user: User,
        var exif: Exif,
        var location: Location,
        var views: Float,
        var downloads: Float

) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(created_at)
        parcel.writeString(updated_at)
        parcel.writeFloat(width)
        parcel.writeFloat(height)
        parcel.writeString(color)
        parcel.writeString(description)
        // Nested objects are written inline, so each one's reader must consume exactly what its
        // writer produced, or the fields after it no longer line up.
        urls.writeToParcel(parcel, flags)
        links.writeToParcel(parcel, flags)
        // The Boolean is stored as an int, 1 for true and 0 for false. The reader maps any
        // non-zero int back to true.
        parcel.writeInt(if (sponsored) 1 else 0)
        parcel.writeString(sponsored_by)
        parcel.writeString(sponsored_impressions_id)
        parcel.writeFloat(likes)
        parcel.writeInt(if (liked_by_user) 1 else 0)
        parcel.writeString(slug)
        user.writeToParcel(parcel,flags)
        exif.writeToParcel(parcel,flags)
        location.writeToParcel(parcel,flags)
        parcel.writeFloat(views)
        parcel.writeFloat(downloads)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<UnSplashPhoto> {
        override fun createFromParcel(parcel: Parcel): UnSplashPhoto {
            return UnSplashPhoto(
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readFloat(),
                    parcel.readFloat(),
                    parcel.readString()!!,
                    parcel.readString()!!,
                    Urls.CREATOR.createFromParcel(parcel),
                    Links.CREATOR.createFromParcel(parcel),
                    parcel.readInt() != 0,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readFloat(),
                    parcel.readInt() != 0,
                    parcel.readString()!!,
                    User.CREATOR.createFromParcel(parcel),
                    Exif.CREATOR.createFromParcel(parcel),
                    Location.CREATOR.createFromParcel(parcel),
                    parcel.readFloat(),
                    parcel.readFloat())
        }

        override fun newArray(size: Int): Array<UnSplashPhoto?> {
            return arrayOfNulls(size)
        }
    }
}
