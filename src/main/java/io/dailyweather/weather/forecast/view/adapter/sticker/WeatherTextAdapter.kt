package io.dailyweather.weather.forecast.view.adapter.sticker

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import io.dailyweather.weather.forecast.R
import io.dailyweather.weather.forecast.core.WeatherSticker

/**
 * The share screen's weather cards: one row a card layout of [WeatherSticker.data], filled with the
 * sticker's place, date, conditions and temperature. A tap draws the row into a bitmap for the
 * listener.
 */
class WeatherTextAdapter(private val sticker: WeatherSticker, private val listener: OnWeatherTextClickListener) :
    RecyclerView.Adapter<WeatherTextAdapter.ViewHolder>() {

    // Each position has its own card layout.
    override fun getItemViewType(position: Int): Int = position

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(sticker.data[viewType].xml, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemView.findViewById<TextView>(R.id.tv_location).text = sticker.location
        holder.itemView.findViewById<TextView>(R.id.tv_date).text = sticker.date
        holder.itemView.findViewById<TextView>(R.id.tv_status).text = sticker.status
        holder.itemView.findViewById<TextView>(R.id.tv_temp).text = sticker.temperature
        holder.itemView.setOnClickListener { listener.onItemClick(drawCard(it)) }
    }

    private fun drawCard(card: View): Bitmap {
        val bitmap = Bitmap.createBitmap(card.width, card.height, Bitmap.Config.ARGB_8888)
        card.draw(Canvas(bitmap))
        return bitmap
    }

    override fun getItemCount(): Int = sticker.data.size

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    interface OnWeatherTextClickListener {
        fun onItemClick(bitmap: Bitmap)
    }
}
