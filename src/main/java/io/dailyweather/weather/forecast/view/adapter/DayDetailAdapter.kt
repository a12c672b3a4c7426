/*
 * Shows a detailed card for each forecast day, split into a day half and a night half that each
 * show temperature, short phrase, icon, narrative, precipitation chance and wind. The adapter only
 * inflates the item layout and hands the DayForecast to DayDetailViewHolder.showData, which looks
 * up every view by id on each bind. Wind speed is converted from the stored value according to the
 * shared unitSpeed setting, which is read at bind time.
 */
package io.dailyweather.weather.forecast.view.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import io.dailyweather.weather.forecast.R
import io.dailyweather.weather.forecast.core.DayForecast
import io.dailyweather.weather.forecast.icon.getIconMain
import io.dailyweather.weather.forecast.utils.DecimalUtils
import io.dailyweather.weather.forecast.utils.UnitSpeed
import io.dailyweather.weather.forecast.utils.convertTempt
import io.dailyweather.weather.forecast.utils.unitSpeed
import io.dailyweather.weather.forecast.view.widget.SquareImageView

import kotlin.math.roundToInt

class DayDetailAdapter(private val context: Context, private val days: List<DayForecast>) :
    RecyclerView.Adapter<DayDetailAdapter.DayDetailViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DayDetailViewHolder {
        return DayDetailViewHolder(
            LayoutInflater.from(context).inflate(
                R.layout.item_day_detail,
                parent, false
            )
        )
    }

    override fun getItemCount(): Int {
        return days.size
    }

    override fun onBindViewHolder(holder: DayDetailViewHolder, position: Int) {
        holder.showData(days[position])
    }

    class DayDetailViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {
        @SuppressLint("SetTextI18n")
        fun showData(forecast: DayForecast) {
            // DayForecast parses its own date string, and the Joda-Time property accessors then
            // give the weekday, month and day-of-month text in the default locale.
            val date = forecast.getDateFromString(forecast.date)
            view.findViewById<TextView>(R.id.dayName).text = date.dayOfWeek().asText!!
            view.findViewById<TextView>(R.id.monthText).text =
                date.monthOfYear().asText + " " + date.dayOfMonth().asText
            view.findViewById<TextView>(R.id.dayTemp).text =
                convertTempt(view.context, forecast.temperature.maximum.value)
            view.findViewById<TextView>(R.id.shortTextWeather).text =
                forecast.day.shortPhrase
            view.findViewById<SquareImageView>(R.id.dayIconWeather)
                .setImageResource(getIconMain(forecast.day.icon))
            // A missing narrative is shown as an empty string, so a recycled card does not keep
            // the previous day's text.
            view.findViewById<TextView>(R.id.textWeatherDayDetail).text =
                forecast.day.narrative ?: ""
            view.findViewById<TextView>(R.id.dayPrecipitation).text =
                "${forecast.day.precipitationProbability}%"

            // The stored speed is treated as mph. For km/h it is multiplied by 1.609340 and for
            // m/s by 0.447040, and both results go through DecimalUtils.round with 1; for mph it
            // is only rounded to a whole number. For example, 10 gives 16.0934 before rounding for
            // km/h and 4.4704 for m/s.
            if (unitSpeed == UnitSpeed.KMH) {
                view.findViewById<TextView>(R.id.dayWind).text =
                    forecast.day.wind?.direction?.localized + " " + DecimalUtils.round(
                        forecast.day.wind.speed.value * 1.609340,
                        1
                    ) + " km/h"
            } else if (unitSpeed == UnitSpeed.MPH) {
                view.findViewById<TextView>(R.id.dayWind).text =
                    forecast.day.wind?.direction?.localized + " " + forecast.day.wind.speed.value.roundToInt() + " mph"
            } else if (unitSpeed == UnitSpeed.MS) {
                view.findViewById<TextView>(R.id.dayWind).text =
                    forecast.day.wind?.direction?.localized + " " + DecimalUtils.round(
                        forecast.day.wind.speed.value * 0.447040,
                        1
                    ) + " m/s"
            }

            view.findViewById<TextView>(R.id.nightTemp).text =
                convertTempt(view.context, forecast.temperature.minimum.value)
            view.findViewById<TextView>(R.id.shortTextWeatherNight).text =
                forecast.night.shortPhrase
            // The daytime icon is a drawable from getIconMain, but the night icon is loaded by
            // Glide from an asset file named after the icon code, so code 33 reads icon/icon33.png
            // in the assets.
            Glide.with(view.context)
                .load(Uri.parse("file:///android_asset/icon/icon${forecast.night.icon}.png"))
                .into(view.findViewById<SquareImageView>(R.id.nightIconWeather))
            view.findViewById<TextView>(R.id.textWeatherNightDetail).text =
                forecast.night.narrative ?: ""
            view.findViewById<TextView>(R.id.nightPrecipitation).text =
                "${forecast.night.precipitationProbability}%"
            // Applies the same three-way unit conversion as the daytime wind, using the night
            // values.
            if (unitSpeed == UnitSpeed.KMH) {
                view.findViewById<TextView>(R.id.nightWind).text =
                    forecast.night.wind?.direction?.localized + " " + DecimalUtils.round(
                        forecast.night.wind.speed.value * 1.609340,
                        1
                    ) + " km/h"
            } else if (unitSpeed == UnitSpeed.MPH) {
                view.findViewById<TextView>(R.id.nightWind).text =
                    forecast.night.wind?.direction?.localized + " " + forecast.night.wind.speed.value.roundToInt() + " mph"
            } else if (unitSpeed == UnitSpeed.MS) {
                view.findViewById<TextView>(R.id.nightWind).text =
                    forecast.night.wind?.direction?.localized + " " + DecimalUtils.round(
                        forecast.night.wind.speed.value * 0.447040,
                        1
                    ) + " m/s"
            }
        }
    }
}
