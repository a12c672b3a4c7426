/*
 * Feeds a RecyclerView from the list given at construction. getItemCount uses the list's size, and
 * onBindViewHolder indexes the list by adapter position, so the two must agree. Each row is
 * inflated once, its views are cached in a ViewHolder, and they are refilled on every bind.
 */
package io.dailyweather.weather.forecast.view.widget

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import io.dailyweather.weather.forecast.R
import io.dailyweather.weather.forecast.core.WidgetModel

/**
 * Shows one row per WidgetModel, with the title taken from label and the preview image loaded by
 * Glide from previewImage.
 */
class WidgetItemAdapter(
    private val mContext: Context,
    private var mList: ArrayList<WidgetModel>
) :
    RecyclerView.Adapter<WidgetItemAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is still
        // passed so the layout params are resolved.
        val view: View = LayoutInflater.from(mContext)
            .inflate(R.layout.item_widget, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val widgetModel = mList[position]
        holder.tv_title.text = widgetModel.label
        // Glide loads the image asynchronously into the recycled ImageView, replacing any load
        // still pending from an earlier bind of that view.
        Glide.with(mContext).load(widgetModel.previewImage).into(holder.img_preview)
    }

    override fun getItemCount(): Int {
        return mList.size
    }


    /**
     * findViewById runs once per inflated row, not on every bind.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tv_title: TextView
        var img_preview: ImageView

        init {
            tv_title = itemView.findViewById(R.id.tv_title)
            img_preview = itemView.findViewById(R.id.img_preview)
        }
    }

}
