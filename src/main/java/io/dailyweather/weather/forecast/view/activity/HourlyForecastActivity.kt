/*
 * Shows the hourly forecasts handed over in the launching intent as a vertical, divided list.
 * `launch` puts the list into the intent as a parcelable array list extra, but only when it is not
 * empty. `onCreate` reads that extra back through the lazy `forecasts` property, loads a banner
 * and calls `AdUtils.show` unless `App.isShowSession` is set. It then builds the `RecyclerView`
 * only when the extra is present; otherwise the screen shows just the toolbar.
 */
package io.dailyweather.weather.forecast.view.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ads.control.applovin.AppLovin
import com.zeugmasolutions.localehelper.LocaleAwareCompatActivity
import io.dailyweather.weather.forecast.App
import io.dailyweather.weather.forecast.R
import io.dailyweather.weather.forecast.ads.AdUtils
import io.dailyweather.weather.forecast.core.HourForecast
import io.dailyweather.weather.forecast.view.adapter.HourlyForecastAdapter

class HourlyForecastActivity : LocaleAwareCompatActivity() {

    /**
     * Read once, on first access in `onCreate`. It is null when `launch` was given an empty list,
     * because no extra is written in that case.
     */
    private val forecasts: ArrayList<HourForecast>? by lazy {
        intent.getParcelableArrayListExtra<HourForecast>(KEY_HOURLY_FORECAST)
    }
    /**
     * Like `mLayoutManager`, this is assigned only inside `forecasts?.let`, so reading either when
     * the extra was absent throws `UninitializedPropertyAccessException`.
     */
    private lateinit var mAdapter: HourlyForecastAdapter
    private lateinit var mLayoutManager: LinearLayoutManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hourly_forecast)
        AppLovin.getInstance().loadBanner(this, getString(R.string.applovin_ba))
        if (!App.isShowSession) {
            AdUtils.show(this)
        }
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { onBackPressed() }

        forecasts?.let {
            mLayoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
            mAdapter = HourlyForecastAdapter(this, it)

            val list = findViewById<RecyclerView>(R.id.list)
            list.setHasFixedSize(true)
            list.layoutManager = mLayoutManager
            list.adapter = mAdapter
            val itemDecoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
            // If the drawable does not resolve, the decoration keeps the theme's default list
            // divider.
            ContextCompat.getDrawable(this, R.drawable.divider)?.let { itemDecoration.setDrawable(it) }
            list.addItemDecoration(itemDecoration)
        }
    }

    companion object {
        private const val KEY_HOURLY_FORECAST = "key_hourly_forecast"

        /**
         * The list must be an `ArrayList` at runtime: the cast below throws `ClassCastException`
         * otherwise.
         */
        fun launch(context: Context, forecasts: List<HourForecast>) {
            val intent = Intent(context, HourlyForecastActivity::class.java)
            if (forecasts.isNotEmpty()) {
                intent.putParcelableArrayListExtra(KEY_HOURLY_FORECAST, forecasts as java.util.ArrayList<out Parcelable>)
            } else {
                // An empty list is only printed to standard output, and the activity still starts
                // with no extra.
                println(forecasts.toString())
            }
            context.startActivity(intent)
        }
    }
}
