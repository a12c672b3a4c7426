/*
 * Binds a list of image paths to ImageView cells through Glide. Each tap hands the path string to
 * the listener. The list is read directly, so changes to it must be followed by an adapter
 * notification.
 */
package io.dailyweather.weather.forecast.view.adapter.sticker.background

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import io.dailyweather.weather.forecast.R

/**
 * The picture picker's grid of image paths, each shown with Glide; a tap hands the path to the
 * listener.
 */
class SelectImageChildAdapter(private val paths: ArrayList<String>, private val listener: OnSelectImageChildListener) :
    RecyclerView.Adapter<SelectImageChildAdapter.ViewHolder>() {

    /**
     * The root of item_select_image must be an ImageView, or this cast fails.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_select_image, parent, false) as ImageView)

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Glide tied to the view cancels that view's previous load when a recycled cell is
        // rebound, so fast scrolling does not show stale pictures. centerCrop fills the cell.
        Glide.with(holder.imgImage).load(paths[position]).centerCrop().into(holder.imgImage)
        // The path is looked up from the position kept at bind time when the tap happens.
        holder.imgImage.setOnClickListener { listener.onItemClick(paths[position]) }
    }

    override fun getItemCount(): Int = paths.size

    inner class ViewHolder(val imgImage: ImageView) : RecyclerView.ViewHolder(imgImage)

    interface OnSelectImageChildListener {
        fun onItemClick(path: String)
    }
}
