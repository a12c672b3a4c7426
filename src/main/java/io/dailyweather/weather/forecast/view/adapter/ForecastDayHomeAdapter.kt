/*
 * Shows forecast days as items one seventh of the screen wide, each with the short weekday name,
 * the daytime icon and the precipitation percentage. Every bind also logs the daytime icon code
 * and its long phrase through writeLogFireBase.
 */
package io.dailyweather.weather.forecast.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import io.dailyweather.weather.forecast.R
import io.dailyweather.weather.forecast.core.DayForecast
import io.dailyweather.weather.forecast.ext.screenWidth
import io.dailyweather.weather.forecast.icon.getIconMain
import io.dailyweather.weather.forecast.icon.writeLogFireBase

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class ForecastDayHomeAdapter(
    private val context: Context,
    private val forecastDays: List<DayForecast>
) : RecyclerView.Adapter<ForecastDayHomeAdapter.ForecastDayViewHolder>() {

    /**
     * Computed once on first use. Integer division drops the remainder, so a width of 1080 gives
     * 154 per item and seven items cover 1078.
     */
    private val width: Int by lazy { screenWidth(context) / 7 }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ForecastDayViewHolder {
        val view: View =
            LayoutInflater.from(context).inflate(R.layout.item_forecast_day, parent, false)
        with(view) {
            // Replaces the inflated layout params with the fixed width, so the width set in the
            // layout file does not apply; the height stays wrap-content.
            layoutParams = ViewGroup.LayoutParams(this@ForecastDayHomeAdapter.width, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        return ForecastDayViewHolder(view)
    }

    override fun getItemCount(): Int {
        return forecastDays.size
    }

    override fun onBindViewHolder(holder: ForecastDayViewHolder, position: Int) {
        val forecast = forecastDays[position]
        holder.day.text = getDayOfWeek(forecast.epochDate)
        holder.icon.setImageResource(getIconMain(forecast.day.icon))
        writeLogFireBase(context, forecast.day.icon, forecast.day.longPhrase)
        holder.precipitationProbability.text = "${forecast.day.precipitationProbability}%"

    }

    /**
     * Treats epochDate as seconds and scales it to milliseconds for Date; the "EEE" pattern gives
     * the short weekday name in the device's default locale.
     */
    private fun getDayOfWeek(time: Long): String {
        val format = SimpleDateFormat("EEE", Locale.getDefault())
        return format.format(Date(time * 1000))
    }

    class ForecastDayViewHolder(itemview: View) : RecyclerView.ViewHolder(itemview) {
        val day: TextView = itemView.findViewById(R.id.day)
        val icon: ImageView = itemView.findViewById(R.id.iconWeather)
        val precipitationProbability: TextView =
            itemView.findViewById(R.id.precipitationProbability)
    }

}
