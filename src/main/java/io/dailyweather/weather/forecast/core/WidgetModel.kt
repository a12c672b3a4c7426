/*
 * Holds the layout, label, sizing, preview and class of a widget entry and packs them into an
 * Android Parcel. writeToParcel and createFromParcel must handle the eight fields in the same
 * order, because a Parcel stores no field names.
 */
package io.dailyweather.weather.forecast.core

import android.os.Parcel
import android.os.Parcelable

data class WidgetModel(
    var layoutId: Int,
    var label: String,
    var minWidth: Int,
    var previewImage: Int,
    var description: String?,
    var resizeMode: Int,
    var extra: String?,
    var classWidget: Class<*>
) : Parcelable {

    override fun describeContents() = 0

    /**
     * classWidget goes through writeSerializable because a Class is Serializable, and
     * readSerializable on the reading side gives it back for the cast.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(layoutId)
        writeString(label)
        writeInt(minWidth)
        writeInt(previewImage)
        writeString(description)
        writeInt(resizeMode)
        writeString(extra)
        writeSerializable(classWidget)
    }

    override fun toString(): String =
        "WidgetModel(layoutId=$layoutId, label=$label, minWidth=$minWidth, previewImage=$previewImage, description=$description, resizeMode=$resizeMode, extra=$extra, classWidget=$classWidget)"

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<WidgetModel> = object : Parcelable.Creator<WidgetModel> {
            // label is read with !!, so a parcel holding a null string in that slot would throw
            // here. The constructor type already keeps label from being null.
            override fun createFromParcel(source: Parcel): WidgetModel = WidgetModel(
                source.readInt(),
                source.readString()!!,
                source.readInt(),
                source.readInt(),
                source.readString(),
                source.readInt(),
                source.readString(),
                source.readSerializable() as Class<*>
            )
            override fun newArray(size: Int): Array<WidgetModel?> = arrayOfNulls(size)
        }
    }
}
