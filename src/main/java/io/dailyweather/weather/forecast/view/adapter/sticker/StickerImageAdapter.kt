package io.dailyweather.weather.forecast.view.adapter.sticker

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import io.dailyweather.weather.forecast.R

/**
 * The share screen's sticker grid, one drawable resource a cell; a tap hands a fresh copy of the
 * drawable to the listener, so the sticker view owns its own instance.
 */
class StickerImageAdapter(private val images: ArrayList<Int>, private val listener: OnStickerImageClickListener) :
    RecyclerView.Adapter<StickerImageAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_sticker_image, parent, false) as ImageView)

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.imgSticker.setImageResource(images[position])
        holder.imgSticker.setOnClickListener {
            listener.onItemClick(ContextCompat.getDrawable(it.context, images[position])!!)
        }
    }

    override fun getItemCount(): Int = images.size

    inner class ViewHolder(val imgSticker: ImageView) : RecyclerView.ViewHolder(imgSticker)

    interface OnStickerImageClickListener {
        fun onItemClick(image: Drawable)
    }
}
