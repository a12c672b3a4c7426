/*
 * Displays the user's saved cities as rows, each showing the city name, the current local time in
 * that city's time zone, and any stored temperature, weather icon and photo read from
 * DatabaseHelper when the row is bound. Row taps and overflow-menu choices are not handled here:
 * they are passed to the OnMoreClickListener as a key (ITEM, DELETE or CHANGE_IMAGE) with the
 * row's position. The list is set in the constructor and replaced only by resetList, which reloads
 * every city from the database and redraws all rows.
 */
package io.dailyweather.weather.forecast.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import io.dailyweather.weather.forecast.R
import io.dailyweather.weather.forecast.core.City
import io.dailyweather.weather.forecast.ext.loadPhoto
import io.dailyweather.weather.forecast.helper.DatabaseHelper
import io.dailyweather.weather.forecast.icon.getIconMain
import io.dailyweather.weather.forecast.utils.convertTempt

import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

class LocationAdapter(
    private var mCityList: List<City>,
    private val mContext: Context,
    private var onMoreClickListener: OnMoreClickListener
) : RecyclerView.Adapter<LocationAdapter.ViewHolder>() {

    /**
     * The row is inflated against the parent for its layout params but not attached, because
     * RecyclerView attaches it itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(mContext).inflate(R.layout.row_location, parent, false)
        return ViewHolder(view)
    }

    /**
     * Each bind reads the forecast and photo for city.key from the database; without a stored
     * forecast, the temperature and icon are left empty.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val city = mCityList[position]

        // Only the current city's row shows the location marker; its more button changes the photo.
        holder.imgLocation.visibility = if (city.isCurrentCity)
            View.VISIBLE
        else
            View.GONE

        // Both lookups go to the database on every bind, so scrolling re-reads the forecast and
        // photo for each row that comes into view.
        val currentForecast =
            DatabaseHelper.getInstance(mContext).getCurrentForecastByCity(city.key)
        val avatar =
            DatabaseHelper.getInstance(mContext).getLocationPhoto(city.key)
        // A recycled row may hold another city's photo, temperature and icon: without a stored
        // photo or forecast they are cleared.
        if (avatar.isNotEmpty()) {
            holder.imgCity.loadPhoto(avatar)
        } else {
            Glide.with(mContext).clear(holder.imgCity)
        }
        if (currentForecast != null) {
            // The imperial temperature value is handed to convertTempt together with the context,
            // and its result is the text shown.
            holder.tvTempt.text =
                convertTempt(mContext, currentForecast.temperature.imperial.value)
            holder.imgWeather.setImageResource(getIconMain(currentForecast.weatherIcon))
        } else {
            holder.tvTempt.text = ""
            holder.imgWeather.setImageDrawable(null)
        }
        // The format gives a 12-hour time with an AM/PM marker, so 14:05 in the city's zone shows
        // as "02:05 PM"; the time is taken when the row is bound and changes only when it is bound
        // again.
        val dateFormatter = SimpleDateFormat("hh:mm a")
        // TimeZone.getTimeZone falls back to GMT when it does not recognise the ID.
        dateFormatter.timeZone = TimeZone.getTimeZone(city.ianaTimeZone)
        val dateString = dateFormatter.format(Date())
        holder.tvLocation.text = city.localizedName
        holder.tvTime.text = dateString
        holder.rowLocation.setOnClickListener {
            // The position is the one captured at bind time.
            onMoreClickListener.onMoreClick(ITEM, position)
        }
        holder.btnMore.visibility = View.VISIBLE
        holder.btnMore.setOnClickListener {
            val menu = PopupMenu(mContext, holder.btnMore)
            // The current city's menu offers the change-image action, while other cities get the
            // menu holding delete.
            if (city.isCurrentCity) {
                menu.menuInflater
                    .inflate(R.menu.menu_nav_change_image, menu.menu)
            } else {
                menu.menuInflater
                    .inflate(R.menu.meu_nav_more, menu.menu)
            }
            menu.show()
            // Delete and change-image are the only item ids reported to the listener.
            menu.setOnMenuItemClickListener { item: MenuItem? ->
                if (item?.itemId == R.id.delete) {
                    onMoreClickListener.onMoreClick(DELETE, position)
                    menu.dismiss()
                }
                if (item?.itemId == R.id.change_image) onMoreClickListener.onMoreClick(CHANGE_IMAGE, position)
                // When the user clicks on an item in the menu, return true to consume the event.
                true
            }
        }
    }

    override fun getItemCount(): Int {
        return mCityList.size
    }

    fun resetList() {
        // Every row is redrawn because the new list can differ anywhere, including its length.
        mCityList = DatabaseHelper.getInstance(mContext).allCity
        notifyDataSetChanged()
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvTempt: TextView = itemView.findViewById(R.id.tvTempt)
        var btnMore: ImageButton = itemView.findViewById(R.id.btnMore)
        var tvLocation: TextView = itemView.findViewById(R.id.tvLocation)
        var tvTime: TextView = itemView.findViewById(R.id.tvTime)
        var imgWeather: ImageView = itemView.findViewById(R.id.imgWeather)
        var imgLocation: ImageView = itemView.findViewById(R.id.imgLocation)
        var imgCity: ImageView = itemView.findViewById(R.id.imgCity)
        var rowLocation: RelativeLayout = itemView.findViewById(R.id.rowLocation)
    }

    /**
     * The key is one of the companion constants, and pos is the position of the row that was
     * bound.
     */
    interface OnMoreClickListener {
        fun onMoreClick(key: String?, pos: Int)
    }

    companion object {
        const val CHANGE_IMAGE = "CHANGE_IMAGE"
        const val DELETE = "DELETE"
        const val ITEM = "ITEM"
    }
}
