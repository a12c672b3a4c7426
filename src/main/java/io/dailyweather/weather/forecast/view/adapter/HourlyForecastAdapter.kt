/*
 * Renders a list of HourForecast items as RecyclerView rows showing time, icon, temperatures,
 * wind, precipitation chance, humidity, description and cloud cover. onCreateViewHolder inflates a
 * row and ViewHolder caches its views once, then onBindViewHolder reads the item at the position
 * and formats each field into those cached views. Wind text depends on the shared unitSpeed
 * setting read at bind time, and times go through getDateFromString, which turns an offset
 * timestamp into HH:mm.
 */
package io.dailyweather.weather.forecast.view.adapter

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import io.dailyweather.weather.forecast.R
import io.dailyweather.weather.forecast.core.HourForecast
import io.dailyweather.weather.forecast.icon.getIconMain
import io.dailyweather.weather.forecast.utils.convertTempt
import io.dailyweather.weather.forecast.utils.DecimalUtils
import io.dailyweather.weather.forecast.utils.unitSpeed
import io.dailyweather.weather.forecast.utils.UnitSpeed
import io.dailyweather.weather.forecast.view.widget.AnimatedImageView

import org.joda.time.format.DateTimeFormat

import kotlin.math.roundToInt

class HourlyForecastAdapter(private val context: Context, private val list: List<HourForecast>) : RecyclerView.Adapter<HourlyForecastAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because RecyclerView adds the row itself; parent is passed so the
        // row's layout params resolve against it.
        val view = LayoutInflater.from(context).inflate(R.layout.item_hourly_forecast, parent, false)
        return ViewHolder(view)
    }

    /**
     * Reads the constructor list on each call, so its size bounds every position passed to
     * onBindViewHolder.
     */
    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val hourForecast = list[position]

        holder.tv_time.text = (getDateFromString(hourForecast.dateTime))

        holder.img_animated_icon.setImageResource(getIconMain(hourForecast.weatherIcon))
        holder.tv_temp.text = convertTempt(context, hourForecast.temperature.value)
        holder.tv_feel_like.text = convertTempt(context, hourForecast.realFeelTemperature.value)
        Log.e("+++++++++++++", hourForecast.wind.direction.localized)
    // The source speed is scaled per unit: KMH multiplies by 1.60934 and MS by 0.44704 before
    // DecimalUtils.round with one place, while MPH only rounds to a whole number; e.g. 10 becomes
    // 16.0934 for km/h and 4.4704 for m/s before rounding. A null windDirectionCardinal leaves
    // just the number, unit and bullet.
    if(unitSpeed==UnitSpeed.KMH) {
        holder.tv_wind.text = (DecimalUtils.round(hourForecast.wind.speed.value * 1.60934, 1)).toString() + "km/h•" + (if (hourForecast.wind.windDirectionCardinal != null) hourForecast.wind.windDirectionCardinal else "")
    } else if (unitSpeed==UnitSpeed.MPH){
        holder.tv_wind.text = hourForecast.wind.speed.value.roundToInt().toString() + "mph•" + (if (hourForecast.wind.windDirectionCardinal != null) hourForecast.wind.windDirectionCardinal else "")
    } else if (unitSpeed==UnitSpeed.MS) {
        holder.tv_wind.text = (DecimalUtils.round(hourForecast.wind.speed.value * 0.44704, 1)).toString() + "m/s•" + (if (hourForecast.wind.windDirectionCardinal != null) hourForecast.wind.windDirectionCardinal else "")
    }

            // Each resource template holds a brace-wrapped placeholder that is replaced by the
            // value's toString, so the surrounding wording comes from string resources.
            holder.tv_rain.text = context.getString(R.string.hour_forecast_precip_chance_cover).replace("{precipChance}", hourForecast.precipitationProbability.toString())
        Log.e("++++++++ ", hourForecast.relativeHumidity.toString() )
            hourForecast.relativeHumidity
        holder.tv_humidity.text = context.getString(R.string.hour_forecast_humidity_cover).replace("{relativeHumidity}", hourForecast.relativeHumidity.toString())
                holder.tv_description.text = hourForecast.wxPhraseLong
        holder.tv_cloud_cover.text = context.getString(R.string.hour_forecast_cloud_cover).replace("{cloudCover}", hourForecast.cloudCover.toString())

    }

    /**
     * Every row view is looked up once when the holder is built, so each bind only sets values on
     * these cached references.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        lateinit var tv_time: TextView
        lateinit var tv_description: TextView
        lateinit var tv_temp: TextView
        lateinit var tv_feel_like: TextView
        lateinit var tv_wind: TextView
        lateinit var tv_rain: TextView
        lateinit var tv_humidity: TextView
        lateinit var tv_cloud_cover: TextView
        lateinit var img_animated_icon: AnimatedImageView

        init {
            tv_time = itemView.findViewById(R.id.tv_time)
            tv_description = itemView.findViewById(R.id.tv_description)
            tv_temp = itemView.findViewById(R.id.tv_temp)
            tv_feel_like = itemView.findViewById(R.id.tv_feel_like)
            tv_wind = itemView.findViewById(R.id.tv_wind)
            tv_rain = itemView.findViewById(R.id.tv_rain)
            tv_humidity = itemView.findViewById(R.id.tv_humidity)
            tv_cloud_cover = itemView.findViewById(R.id.tv_cloud_cover)
            img_animated_icon  = itemView.findViewById(R.id.img_animated_icon)
        }
    }

    /**
     * withOffsetParsed keeps the offset written in the string, so hour and minute are read in that
     * offset rather than the device zone; a time part of 07:05:00+07:00 gives "07:05", with values
     * below 10 zero-padded. Text not matching the pattern makes parseDateTime throw, and nothing
     * here catches it.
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
