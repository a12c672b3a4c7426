/*
 * Binds HourForecast items into popup rows through BaseQuickAdapter's convert, setting the hour
 * label, temperature and weather icon, then passing the icon and wxPhraseLong to writeLogFireBase.
 * The context for that log call is a separate lateinit field set by init, while the temperature
 * uses the base class's mContext.
 */
package io.dailyweather.weather.forecast.view.adapter

import android.content.Context
import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import io.dailyweather.weather.forecast.R
import io.dailyweather.weather.forecast.core.HourForecast
import io.dailyweather.weather.forecast.icon.getIconMain
import io.dailyweather.weather.forecast.icon.writeLogFireBase
import io.dailyweather.weather.forecast.utils.convertTempt

import org.joda.time.format.DateTimeFormat

class HoursPopupAdapter(mHourForecastList: List<HourForecast>) : BaseQuickAdapter<HourForecast, BaseViewHolder>(R.layout.item_hours_popup, mHourForecastList) {

    lateinit var context:Context

    /**
     * Call before rows bind; if skipped, reading context throws inside the try in convert, so the
     * log call is dropped and the row still shows.
     */
    fun init( context:Context){
        this.context = context
    }

    override fun convert(helper: BaseViewHolder, hourForecast: HourForecast) {
        helper.setText(R.id.tvHours, getDateFromString(hourForecast.dateTime))
        helper.setText(R.id.tvTemptForHours,convertTempt(mContext,hourForecast.temperature.value))
        helper.getView<ImageView>(R.id.imgWeatherForHours).setImageResource(getIconMain(hourForecast.weatherIcon))
        try {
            writeLogFireBase( context, hourForecast.weatherIcon,hourForecast.wxPhraseLong)
        } catch ( ex:Exception){
            ex.printStackTrace()
        }
    }

    /**
     * Formats as HH:mm in the offset carried by the string, zero-padding single-digit hours and
     * minutes.
     */
    private fun getDateFromString(dateString: String): String {
        val dateTimeFormatter = DateTimeFormat
                .forPattern("yyyy-MM-dd'T'HH:mm:ssZZ")
                .withOffsetParsed()
        val dateTime = dateTimeFormatter.parseDateTime(dateString)

        return (if (dateTime.hourOfDay < 10) "0" + dateTime.hourOfDay  else dateTime.hourOfDay.toString() ) + ":" +
                (if (dateTime.minuteOfHour < 10) "0" + dateTime.minuteOfHour else dateTime.minuteOfHour.toString())
    }


}
