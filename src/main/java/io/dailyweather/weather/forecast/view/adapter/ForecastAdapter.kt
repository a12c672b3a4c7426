/*
 * Binds hourly forecasts into rows that show the time, temperature and icon, and logs each bound
 * icon code with its long phrase through writeLogFireBase. The logging uses the context set by
 * init, which is separate from the mContext that BaseQuickAdapter supplies for the temperature.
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

class ForecastAdapter(mHourForecastList: List<HourForecast>) :
    BaseQuickAdapter<HourForecast, BaseViewHolder>(R.layout.row_forecast, mHourForecastList) {
    lateinit var context: Context

    /**
     * Must be called before rows are bound; otherwise reading context in convert throws, the catch
     * there swallows the error, and only the log is lost.
     */
    fun init(context: Context) {
        this.context = context
    }

    override fun convert(helper: BaseViewHolder, hourForecast: HourForecast) {
        helper.setText(R.id.tvHours, getDateFromString(hourForecast.dateTime))
        helper.setText(R.id.tvTemptForHours, convertTempt(mContext, hourForecast.temperature.value))

        helper.getView<ImageView>(R.id.imgWeatherForHours)
            .setImageResource(getIconMain(hourForecast.weatherIcon))

        try {
            writeLogFireBase(context, hourForecast.weatherIcon, hourForecast.wxPhraseLong)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Keeps the offset written in the string instead of converting to the device zone, so the
     * clock time in the data is what gets shown. For example, a value ending "T07:05:00+07:00"
     * becomes "07:05", with a leading zero added to hours and minutes under 10.
     */
    private fun getDateFromString(dateString: String): String {
        val format =
            DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ssZZ").withOffsetParsed()
        val date = format.parseDateTime(dateString)
        val hourOfDay =
            if (date.hourOfDay < 10) "0" + date.hourOfDay else date.hourOfDay.toString()
        val minuteOfHour =
            if (date.minuteOfHour < 10) "0" + date.minuteOfHour else date.minuteOfHour.toString()
        return "$hourOfDay:$minuteOfHour"
    }
}
