/*
 * Lists cities with a checkbox each, reading the checked state from a separate Boolean list that
 * lines up with the city list by index. Taps on the row or on the checkbox both send the position
 * to the ItemClickListener. The adapter never changes mCheckList itself, so a new state shows only
 * after the caller passes a new list to resetList, which rebinds every row.
 */
package io.dailyweather.weather.forecast.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import io.dailyweather.weather.forecast.R
import io.dailyweather.weather.forecast.core.City
import io.dailyweather.weather.forecast.helper.ItemClickListener

class DailyNotifiAdapter(
    private val mContext: Context,
    private var mCityList: List<City>,
    private var mCheckList: List<Boolean>,
    private var itemClickListener: ItemClickListener
) : RecyclerView.Adapter<DailyNotifiAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.row_location_dialog, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val city = mCityList[position]

        // mCheckList must hold at least getItemCount entries, since it is read with the same
        // position as mCityList.
        holder.checkLocation.isChecked = mCheckList[position]
        holder.tvLocationTitle.text = city.localizedName + ", " + city.country.localizedName
        // Both listeners capture the position at bind time, and resetList's full rebind refreshes
        // them.
        holder.rowLocation.setOnClickListener { itemClickListener.onItemClick(position) }
        holder.checkLocation.setOnClickListener { itemClickListener.onItemClick(position) }
    }

    override fun getItemCount(): Int = mCityList.size

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvLocationTitle: TextView = itemView.findViewById(R.id.tvLocationTitle)
        var checkLocation: CheckBox = itemView.findViewById(R.id.checkLocation)
        var rowLocation: RelativeLayout = itemView.findViewById(R.id.rowLocation)
    }

    fun resetList(mCheckList: List<Boolean>) {
        this.mCheckList = mCheckList
        notifyDataSetChanged()
    }
}
