package io.dailyweather.weather.forecast.core

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

/***
 * POJO for describing current weather conditions
 **/
data class CurrentForecast(var LocalObservationDateTime: String,
                           var EpochTime: Long,
                           var WeatherText: String,
                           var WeatherIcon: Int,
                           var HasPrecipitation: Boolean = false,
                           var Temperature: CommonValue,
                           var RealFeelTemperature: CommonValue,
                           var RealFeelTemperatureShade: CommonValue,
                           var RelativeHumidity: Int,
                           var DewPoint: CommonValue,
                           var Wind: Wind,
                           var UVIndex: Int,
                           var UVIndexText: String,
                           var Visibility: CommonValue,
                           var Pressure: CommonValue,
                           var PressureTendency: PressureTendency,
                           var Precip1hr: CommonValue,
                           var PrecipitationSummary: PrecipitationSummary,
                           var IsDayTime: Boolean = true) : Parcelable, Serializable {

  override fun describeContents(): Int {
    return 0
  }

  override fun writeToParcel(out: Parcel, flags: Int) {
    // Fields are written in exactly the order Creator reads them back as constructor arguments, so
    // any reordering, addition or removal here must be mirrored there or later values are read
    // from the wrong offsets.
    with(out) {
      writeString(LocalObservationDateTime)
      writeLong(EpochTime)
      writeString(WeatherText)
      writeInt(WeatherIcon)
      // Parcel has no boolean writer here, so flags travel as 1 or 0 and are restored with != 0.
      writeInt(if (HasPrecipitation) 1 else 0)
      Temperature.writeToParcel(this, flags)
      RealFeelTemperature.writeToParcel(this, flags)
      RealFeelTemperatureShade.writeToParcel(this, flags)
      writeInt(RelativeHumidity)
      DewPoint.writeToParcel(this, flags)
      Wind.writeToParcel(this, flags)
      writeInt(UVIndex)
      writeString(UVIndexText)
      Visibility.writeToParcel(this, flags)
      Pressure.writeToParcel(this, flags)
      PressureTendency.writeToParcel(this, flags)
      Precip1hr.writeToParcel(this, flags)
      PrecipitationSummary.writeToParcel(this, flags)
      writeInt(if (IsDayTime) 1 else 0)
    }
  }

  class Creator : Parcelable.Creator<CurrentForecast> {
    // Nested model types are fully qualified because the outer properties share their names
    override fun createFromParcel(parcel: Parcel): CurrentForecast {
      // The non-null asserts throw if a string slot comes back null, such as from a parcel written
      // by something else.
      return CurrentForecast(parcel.readString()!!, parcel.readLong(), parcel.readString()!!, parcel.readInt(), parcel.readInt() != 0, CommonValue.CREATOR.createFromParcel(parcel), CommonValue.CREATOR.createFromParcel(parcel), CommonValue.CREATOR.createFromParcel(parcel), parcel.readInt(), CommonValue.CREATOR.createFromParcel(parcel), io.dailyweather.weather.forecast.core.Wind.CREATOR.createFromParcel(parcel), parcel.readInt(), parcel.readString()!!, CommonValue.CREATOR.createFromParcel(parcel), CommonValue.CREATOR.createFromParcel(parcel), io.dailyweather.weather.forecast.core.PressureTendency.CREATOR.createFromParcel(parcel), CommonValue.CREATOR.createFromParcel(parcel), io.dailyweather.weather.forecast.core.PrecipitationSummary.CREATOR.createFromParcel(parcel), parcel.readInt() != 0)
    }

    override fun newArray(size: Int): Array<CurrentForecast?> {
      return arrayOfNulls(size)
    }
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<CurrentForecast> = Creator()
  }
}
