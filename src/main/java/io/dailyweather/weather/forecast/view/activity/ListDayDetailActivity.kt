/*
 * Lists the day forecasts passed in the launching intent, one `DayDetailAdapter` row each.
 * `launch` stores a non-empty list under `EXTRA_DAYS`, and `onCreate` reads it back lazily through
 * `forecasts`. `onCreate` also loads a banner and calls `AdUtils.show` unless `App.isShowSession`
 * is set, then wires adapter, layout manager and item spacing. With no extra, the list is left
 * empty. Both the toolbar's navigation click and the home menu item lead to `onBackPressed`.
 */
package io.dailyweather.weather.forecast.view.activity

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.os.Parcelable
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ads.control.applovin.AppLovin
import com.zeugmasolutions.localehelper.LocaleAwareCompatActivity
import io.dailyweather.weather.forecast.App
import io.dailyweather.weather.forecast.R
import io.dailyweather.weather.forecast.ads.AdUtils
import io.dailyweather.weather.forecast.core.DayForecast
import io.dailyweather.weather.forecast.ext.dpToPx
import io.dailyweather.weather.forecast.view.adapter.DayDetailAdapter

class ListDayDetailActivity : LocaleAwareCompatActivity() {

    /**
     * Null when `launch` received an empty list, since the extra is then never put.
     */
    private val forecasts: ArrayList<DayForecast>? by lazy {
        intent.getParcelableArrayListExtra<DayForecast>(EXTRA_DAYS)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_list_day_detail)
        AppLovin.getInstance().loadBanner(this, getString(R.string.applovin_ba))
        if (!App.isShowSession) {
            AdUtils.show(this)
        }
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { onBackPressed() }

        forecasts?.let {
            val list = findViewById<RecyclerView>(R.id.list)
            list.adapter = DayDetailAdapter(this, it)
            list.layoutManager = LinearLayoutManager(this)
            // Runs for each laid-out item. The bottom gap is whatever `dpToPx` returns for 0 dp.
            list.addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                    outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State
                ) {
                    outRect.bottom = this@ListDayDetailActivity.dpToPx(0f).toInt()
                }
            })
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The home item triggers back navigation. The call to super below still decides the
            // returned value, so this branch does not report the item as consumed itself.
            android.R.id.home -> onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {
        /**
         * Public, unlike the hourly screen's key, so code outside this class can read or build the
         * same extra.
         */
        const val EXTRA_DAYS = "days"

        /**
         * Same contract as the hourly screen: the list must be an `ArrayList` at runtime for the
         * cast, and an empty list starts the screen without data.
         */
        fun launch(context: Context, forecasts: List<DayForecast>) {
            val intent = Intent(context, ListDayDetailActivity::class.java)
            if (forecasts.isNotEmpty()) {
                intent.putParcelableArrayListExtra(EXTRA_DAYS, forecasts as java.util.ArrayList<out Parcelable>)
            } else {
                println(forecasts.toString())
            }
            context.startActivity(intent)
        }
    }
}
