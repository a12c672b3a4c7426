/*
 * Shows each SmartForecast as a tile with its icon and title, and a tap on a tile opens
 * BuildSmartForecastActivity with that forecast. Holders are inflated from one item layout, and
 * binding reads straight from the list passed to the constructor, whose size is the item count.
 */
package io.dailyweather.weather.forecast.smartforecasts

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import io.dailyweather.weather.forecast.R
import io.dailyweather.weather.forecast.view.widget.LinearLayoutSquare

class SmartForecastAdapter(
  private val context: Context,
  private val smartForecasts: List<SmartForecast>
) : RecyclerView.Adapter<SmartForecastAdapter.SmartForecastViewHolder>() {

  override fun onCreateViewHolder(
    parent: ViewGroup,
    viewType: Int
  ): SmartForecastViewHolder {
    // attachToRoot is false because RecyclerView attaches the view itself; parent is still given
    // so the layout's params apply.
    val view = LayoutInflater.from(context).inflate(R.layout.item_smart_forecast, parent, false)

    return SmartForecastViewHolder(view)
  }

  override fun getItemCount(): Int {
    return smartForecasts.size
  }

  override fun onBindViewHolder(
    holder: SmartForecastViewHolder,
    position: Int
  ) {
    val smartForecast = smartForecasts[position]
    // iconId is a drawable resource id, as ListSmartForecastActivity resolves it before building
    // the list.
    holder.icon.setImageResource(smartForecast.iconId)
    holder.label.text = smartForecast.title
    holder.root.setOnClickListener {
      // The whole SmartForecast goes in as a Parcelable extra under EXTRA_SMART_FORECAST, the
      // key the receiving activity reads.
      context.startActivity(Intent(context, BuildSmartForecastActivity::class.java).apply {
        putExtra(BuildSmartForecastActivity.EXTRA_SMART_FORECAST, smartForecast)
      })
    }
  }

  /**
   * Views are looked up once per holder here, not on every bind. root is found as a
   * LinearLayoutSquare but kept only as a View for its click listener.
   */
  class SmartForecastViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val root: View = itemView.findViewById<LinearLayoutSquare>(R.id.root)
    val icon: ImageView = itemView.findViewById(R.id.icon)
    val label: TextView = itemView.findViewById(R.id.label)
  }
}
