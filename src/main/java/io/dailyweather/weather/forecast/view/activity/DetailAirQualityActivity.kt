/*
 * Shows air-quality details for one city. launch() puts the city name and an Aqi object into the
 * intent, and onCreate reads them back. It loads a banner, may show an ad, and then fills in the
 * index with its color and state text, the descriptive texts, the PM2.5 amount and one inflated
 * row per other pollutant. The Aqi extra is read lazily and dereferenced with !!, so a start
 * without that extra throws in onCreate. Colors and state strings come from WeatherChannelApi,
 * keyed by the index value.
 */
package io.dailyweather.weather.forecast.view.activity

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.ads.control.applovin.AppLovin
import com.zeugmasolutions.localehelper.LocaleAwareCompatActivity

import io.dailyweather.weather.forecast.App
import io.dailyweather.weather.forecast.R
import io.dailyweather.weather.forecast.ads.AdUtils
import io.dailyweather.weather.forecast.core.Aqi
import io.dailyweather.weather.forecast.core.Convert
import io.dailyweather.weather.forecast.core.api.WeatherChannelApi
import io.dailyweather.weather.forecast.view.widget.TextViewSquare

@Suppress("DEPRECATION")
class DetailAirQualityActivity : LocaleAwareCompatActivity() {
    companion object {
        private const val EXTRA_AIR_QUALITY = "air_quality"
        private const val EXTRA_CITY_NAME = "city_name"

        /**
         * Sets the two extras that onCreate and initToolbar read back under the same keys.
         */
        fun launch(context: Context, cityName: String, airQuality: Aqi) {
            val intent = Intent(context, DetailAirQualityActivity::class.java)
            intent.putExtra(EXTRA_CITY_NAME, cityName)
            intent.putExtra(EXTRA_AIR_QUALITY, airQuality)
            context.startActivity(intent)
        }

    }

    /**
     * Read from the intent on first access, which is in onCreate, and kept for the activity's
     * lifetime.
     */
    private val airQuality: Aqi? by lazy {
        intent.getParcelableExtra<Aqi>(
            EXTRA_AIR_QUALITY
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detail_air_quality)
        AppLovin.getInstance().loadBanner(this,getString(R.string.applovin_ba))

        // The extra ad is shown only while App.isShowSession is false.
        if (!App.isShowSession){
            AdUtils.show(this)
        }
        initToolbar()

        findViewById<TextView>(R.id.airQualityIndexView).text =
            airQuality!!.airQualityIndex.toString()
        findViewById<TextView>(R.id.airQualityIndexView).setTextColor(
            WeatherChannelApi.getColorAqiNew(
                this, airQuality!!.airQualityIndex
            )
        )
        findViewById<TextView>(R.id.airQualityStateView).setText(
            WeatherChannelApi.getStateAqi(airQuality!!.airQualityIndex)
        )
        findViewById<TextView>(R.id.generalText).text = airQuality!!.general
        findViewById<TextView>(R.id.groupTitle).text = airQuality!!.groupTitle
        findViewById<TextView>(R.id.groupText).text = airQuality!!.groupText
        findViewById<TextView>(R.id.source).text = airQuality!!.source
        showPm25()
        addPollutantsToView()
    }

    private fun initToolbar() {
        findViewById<Toolbar>(R.id.toolbar).title = intent.getStringExtra(EXTRA_CITY_NAME)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { onBackPressed() }
    }

    /**
     * The first pollutant named exactly "PM2.5" fills the card, and the comparison is
     * case-sensitive. If none matches, pm25Amount keeps its layout text.
     */
    private fun showPm25() {
        for (pollutant in airQuality!!.pollutants) {
            if (pollutant.name == "PM2.5") {
                findViewById<TextView>(R.id.pm25Amount).text = "${pollutant.amount} ${pollutant.unit}"
                break
            }
        }
    }

    /**
     * Every pollutant except "PM2.5" gets its own row in list order. Inflating against the
     * container with attachToRoot false applies its layout params, and addView attaches the row,
     * so calling this twice would add duplicate rows.
     */
    private fun addPollutantsToView() {
        airQuality!!.pollutants.forEach {
            if (it.name != "PM2.5") {
                val view = LayoutInflater.from(this).inflate(
                    R.layout.item_air_quality,
                    findViewById<LinearLayout>(R.id.pollutantsContainer), false
                )
                view.findViewById<TextViewSquare>(R.id.index).text = it.index.toString()
                view.findViewById<TextViewSquare>(R.id.index).background =
                    getBgForIndexPolltant(it.index)
                view.findViewById<TextView>(R.id.pollutantTitle).text = it.name
                view.findViewById<TextView>(R.id.pollutantText).text = "( ${it.phrase} )"
                view.findViewById<TextView>(R.id.pollutantState).setText(
                    WeatherChannelApi.getStateAqi(it.index)
                )
                view.findViewById<TextView>(R.id.pollutantState)
                    .setTextColor(
                        WeatherChannelApi.getColorAqiNew(
                            this, it.index
                        )
                    )
                view.findViewById<TextView>(R.id.pollutantAmount).text = "${it.amount} ${it.unit}"
                findViewById<LinearLayout>(R.id.pollutantsContainer).addView(view)
            }
        }
    }

    /**
     * Builds an oval filled and stroked with the same AQI color, using a 1 dp stroke converted to
     * pixels, so the border blends into the fill.
     */
    private fun getBgForIndexPolltant(index: Int): Drawable {
        val drawable = GradientDrawable()
        drawable.shape = GradientDrawable.OVAL
        drawable.setColor(WeatherChannelApi.getColorAqiNew(this, index))
        drawable.setStroke(
            Convert.dpToPx(this, 1),
            WeatherChannelApi.getColorAqiNew(this, index)
        )
        return drawable
    }

}
