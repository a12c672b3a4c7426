/*
 * Lists cities for picking a widget location, with one row per city showing its name followed by
 * its country's name. The row whose city equals DatabaseHelper's current city also shows tvDes. A
 * tap on a row passes that row's position to ItemClickListener, and the caller then looks up the
 * city in its own list.
 */
package io.dailyweather.weather.forecast.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import io.dailyweather.weather.forecast.R
import io.dailyweather.weather.forecast.core.City
import io.dailyweather.weather.forecast.helper.DatabaseHelper
import io.dailyweather.weather.forecast.helper.ItemClickListener

class WidgetAdapter(
    private val mContext: Context,
    private var mCityList: List<City>,
    private var itemClickListener: ItemClickListener
) : RecyclerView.Adapter<WidgetAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View =
            LayoutInflater.from(mContext).inflate(R.layout.row_pick_location_widget, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val city = mCityList[position]
        // The current city is fetched from the database on every bind and compared by equality, so
        // only rows whose City equals it show the marker.
        holder.tvDes.visibility =
            if (DatabaseHelper.getInstance(mContext).currentCity() == city) View.VISIBLE else View.GONE
        holder.tvCity.text = "${city.localizedName}, ${city.country?.localizedName}"
        holder.rowChooseLocationWidget.setOnClickListener {
            // Only the bound position is reported, so the listener must index into the same list
            // it passed to this adapter.
            itemClickListener.onItemClick(position)
        }
    }

    override fun getItemCount(): Int {
        return mCityList.size
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvCity: TextView = itemView.findViewById(R.id.tvCity)
        var tvDes: TextView = itemView.findViewById(R.id.tvDes)
        var rowChooseLocationWidget: RelativeLayout =
            itemView.findViewById(R.id.rowChooseLocationWidget)
    }
}
