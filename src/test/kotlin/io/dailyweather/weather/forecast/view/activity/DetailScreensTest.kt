/*
 * Opens the home screen with Paris stored, taps cards on Paris's page and checks that each card
 * starts its detail screen with extras built from what the weather service serves. Each detail
 * screen is then launched from the captured intent and its rows are compared with the same data.
 * Other tests check the air-quality band colours at their edges, the radar WebView URL for each
 * layer and unit, and the radar's offline retry. openParis must run first wherever home and page
 * are used, and tap() consumes one started intent per call.
 */
package io.dailyweather.weather.forecast.view.activity

import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import io.dailyweather.weather.forecast.R
import io.dailyweather.weather.forecast.StandIn
import io.dailyweather.weather.forecast.awaitMain
import io.dailyweather.weather.forecast.city
import io.dailyweather.weather.forecast.core.Aqi
import io.dailyweather.weather.forecast.core.DayForecast
import io.dailyweather.weather.forecast.core.GeoPosition
import io.dailyweather.weather.forecast.core.HourForecast
import io.dailyweather.weather.forecast.core.Pollutant
import io.dailyweather.weather.forecast.core.api.WeatherChannelApi
import io.dailyweather.weather.forecast.core.dayForecast
import io.dailyweather.weather.forecast.core.hourForecast
import io.dailyweather.weather.forecast.freshDatabase
import io.dailyweather.weather.forecast.utils.UnitPressure
import io.dailyweather.weather.forecast.utils.UnitSpeed
import io.dailyweather.weather.forecast.utils.configLanguage
import io.dailyweather.weather.forecast.utils.convertTempt
import io.dailyweather.weather.forecast.utils.setUnitPressure
import io.dailyweather.weather.forecast.utils.setUnitSpeed
import io.dailyweather.weather.forecast.utils.setUnitTempt
import io.dailyweather.weather.forecast.view.fragment.CityWeatherFragment
import io.dailyweather.weather.forecast.view.fragment.CurrentCityWeatherFragment
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DetailScreensTest {
    private val lat = 48.857f
    private val lon = 2.351f
    private lateinit var home: HomeActivity
    private lateinit var page: CityWeatherFragment

    @Before
    fun setUp() {
        StandIn.start()
        // Paris is the only stored city.
        freshDatabase().insertCity(city("k1", "Paris", lat, lon), false)
    }

    /** Home with Paris on page 1, filled by the stand-in server, its air-quality card shown. */
    private fun openParis() {
        home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // filterIsInstance also matches the CurrentCityWeatherFragment subclass, so it is excluded
        // to land on the stored city's page.
        page = home.supportFragmentManager.fragments.filterIsInstance<CityWeatherFragment>().first { it !is CurrentCityWeatherFragment }
        // The wait holds until hours are listed, exactly seven days are listed and the air-quality
        // card is visible; the tests below rely on all three.
        awaitMain { page.list(R.id.rvHours).adapter!!.itemCount > 0 && page.list(R.id.rvDays).adapter!!.itemCount == 7 &&
            page.requireView().findViewById<View>(R.id.tvAqi).visibility == View.VISIBLE }
    }

    private fun CityWeatherFragment.list(id: Int) = requireView().findViewById<RecyclerView>(id)

    /** Taps a card of the page: no ad loads, so its screen is started at once; returns that start. */
    private fun tap(id: Int): Intent {
        page.requireView().findViewById<View>(id).performClick()
        // nextStartedActivity removes and returns the next started intent, so each tap must be
        // read before the next one.
        return shadowOf(home).nextStartedActivity
    }

    /** The text of view [id] in each row the screen's list binds, in order. */
    private fun RecyclerView.rows(id: Int) = (0 until adapter!!.itemCount).map {
        // A fresh holder of view type 0 is made for each position, so rows off screen are read as
        // well.
        val holder = adapter!!.createViewHolder(this, 0)
        // The cast lets a plain ViewHolder be bound to the adapter's generic type.
        @Suppress("UNCHECKED_CAST") (adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>).bindViewHolder(holder, it)
        holder.itemView.findViewById<TextView>(id).text.toString()
    }

    private fun android.app.Activity.text(id: Int) = findViewById<TextView>(id)

    @Test
    fun theHourlyEntriesOpenTheCitysHoursInOrder() {
        openParis()
        val served = hourForecast(lat, lon)!!
        // All three views must open the same screen with the same hours.
        for (id in listOf(R.id.tvHourly, R.id.btnMoreHours, R.id.tvTemperature)) {
            val intent = tap(id)
            assertEquals(HourlyForecastActivity::class.java.name, intent.component!!.className)
            assertEquals(served.map { it.dateTime }, intent.getParcelableArrayListExtra<HourForecast>("key_hourly_forecast")!!.map { it.dateTime })
        }
        // Another tap produces a fresh intent for launching the screen.
        val screen = Robolectric.buildActivity(HourlyForecastActivity::class.java, tap(R.id.tvHourly)).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.list)
        // Characters 11–15 of a "yyyy-MM-ddTHH:mm:ss" string are the HH:mm part, e.g. "…T14:00:00"
        // gives "14:00".
        assertEquals(served.map { it.dateTime.substring(11, 16) }, list.rows(R.id.tv_time))
        assertEquals(served.map { convertTempt(screen, it.temperature.value) }, list.rows(R.id.tv_temp))
        assertEquals(served.map { it.wxPhraseLong }, list.rows(R.id.tv_description))
    }

    @Test
    fun theDayEntriesOpenDayAndNightBlocksOfTheCitysWeek() {
        openParis()
        // Seven days, matching the count openParis waits for.
        val served = dayForecast(lat, lon)!!.take(7)
        for (id in listOf(R.id.tvNextDays, R.id.btnWeek)) {
            val intent = tap(id)
            assertEquals(ListDayDetailActivity::class.java.name, intent.component!!.className)
            assertEquals(served.map { it.date }, intent.getParcelableArrayListExtra<DayForecast>("days")!!.map { it.date })
        }
        val screen = Robolectric.buildActivity(ListDayDetailActivity::class.java, tap(R.id.btnWeek)).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.list)
        assertEquals(served.map { convertTempt(screen, it.temperature.maximum.value) }, list.rows(R.id.dayTemp))
        assertEquals(served.map { it.day.shortPhrase }, list.rows(R.id.shortTextWeather))
        assertEquals(served.map { it.day.narrative }, list.rows(R.id.textWeatherDayDetail))
        // The night block shows the day's minimum temperature.
        assertEquals(served.map { convertTempt(screen, it.temperature.minimum.value) }, list.rows(R.id.nightTemp))
        assertEquals(served.map { it.night.shortPhrase }, list.rows(R.id.shortTextWeatherNight))
        assertEquals(served.map { it.night.narrative }, list.rows(R.id.textWeatherNightDetail))
        assertEquals(served.map { "${it.night.precipitationProbability}%" }, list.rows(R.id.nightPrecipitation))
    }

    /** The band table of the air-quality scale: upper edge, colour, state. */
    private val bands = listOf(50 to (R.color.aiq_50_new to "Good"), 100 to (R.color.aiq_100_new to "Moderate"),
        150 to (R.color.aiq_150_new to "Unhealthy for sensitive groups"), 200 to (R.color.aiq_200_new to "Unhealthy"),
        250 to (R.color.aiq_250_new to "Very unhealthy"), Int.MAX_VALUE to (R.color.aiq_300_new to "Hazardous"))

    /**
     * The last edge, Int.MAX_VALUE, covers every Int, so first() always finds a band. Examples: 50
     * → Good, 51 → Moderate, 250 → Very unhealthy, 251 → Hazardous.
     */
    private fun band(index: Int) = bands.first { index <= it.first }.second

    /** [colour] is drawn in the colour of the band of [index], [state] names it. */
    private fun DetailAirQualityActivity.assertBand(colour: TextView, state: TextView, index: Int) {
        // Both sides are resolved colour ints, so the check compares actual colours rather than
        // resource ids.
        assertEquals(ContextCompat.getColor(this, band(index).first), colour.currentTextColor)
        assertEquals(band(index).second, state.text.toString())
    }

    @Test
    fun theAirQualityEntryOpensTheIndexInItsBandAndARowPerPollutant() {
        openParis()
        // The same feed is fetched directly, in the configured language, to know what the screen
        // should show.
        val served = WeatherChannelApi.getInstance().aiqFeed("$lat,$lon", configLanguage).execute().body()!!
            .getAsJsonObject("v3-wx-globalAirQuality").getAsJsonObject("globalairquality")
        val intent = tap(R.id.tvAqi)
        assertEquals(DetailAirQualityActivity::class.java.name, intent.component!!.className)
        val screen = Robolectric.buildActivity(DetailAirQualityActivity::class.java, intent).setup().get()
        val index = served["airQualityIndex"].asInt
        // The toolbar title is the city name.
        assertEquals("Paris", screen.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar).title)
        assertEquals("$index", screen.text(R.id.airQualityIndexView).text.toString())
        screen.assertBand(screen.text(R.id.airQualityIndexView), screen.text(R.id.airQualityStateView), index)
        assertEquals(served.getAsJsonObject("messages").getAsJsonObject("General")["text"].asString, screen.text(R.id.generalText).text.toString())
        assertEquals(served.getAsJsonObject("messages").getAsJsonObject("Sensitive Group")["title"].asString, screen.text(R.id.groupTitle).text.toString())
        val pollutants = served.getAsJsonArray("pollutants").map { it.asJsonObject }
        // Only the first pollutant goes to the PM2.5 card, written as the Float text of its amount
        // plus its unit, e.g. 12 with "ug" gives "12.0 ug".
        assertEquals("${pollutants[0]["amount"].asFloat} ${pollutants[0]["unit"].asString}", screen.text(R.id.pm25Amount).text.toString())
        val rows = screen.findViewById<LinearLayout>(R.id.pollutantsContainer).let { c -> (0 until c.childCount).map { c.getChildAt(it) } }
        assertEquals(listOf("PM10", "O3", "NO2", "SO2", "CO"), rows.map { it.findViewById<TextView>(R.id.pollutantTitle).text.toString() })
        // The container holds one row for each pollutant after the first, in served order.
        assertEquals(pollutants.drop(1).map { it["index"].asString }, rows.map { it.findViewById<TextView>(R.id.index).text.toString() })
        // Each phrase is shown wrapped as "( phrase )".
        assertEquals(pollutants.drop(1).map { "( ${it["phrase"].asString} )" }, rows.map { it.findViewById<TextView>(R.id.pollutantText).text.toString() })
    }

    @Test
    fun airQualityBandsTurnAtTheirEdges() {
        // The four values sit on either side of two band edges: 50/51 and 250/251.
        for (index in listOf(50, 51, 250, 251)) {
            // The first pollutant fills the PM2.5 card, so the container's only row is the O3
            // entry carrying the tested index.
            val aqi = Aqi(index, "src", "group", "title", "general", listOf(Pollutant("PM2.5", "fine", 1f, "ug", 3), Pollutant("O3", "Ozone", 2f, "ppb", index)))
            // The same extra keys the screen reads are used here, so it opens without the home
            // screen.
            val intent = Intent().putExtra("city_name", "Paris").putExtra("air_quality", aqi)
            val screen = Robolectric.buildActivity(DetailAirQualityActivity::class.java, intent).setup().get()
            screen.assertBand(screen.text(R.id.airQualityIndexView), screen.text(R.id.airQualityStateView), index)
            val row = screen.findViewById<LinearLayout>(R.id.pollutantsContainer).getChildAt(0)
            // The row's state view carries both the band colour and the band name.
            screen.assertBand(row.findViewById(R.id.pollutantState), row.findViewById(R.id.pollutantState), index)
            // The index badge is coloured through its GradientDrawable background.
            assertEquals(ContextCompat.getColor(screen, band(index).first), (row.findViewById<View>(R.id.index).background as GradientDrawable).color!!.defaultColor)
        }
    }

    @Test
    fun theRadarEntryBuildsTheMapUrlForTheLayerPositionAndUnit() {
        openParis()
        val intent = tap(R.id.tvRadar)
        // The position extra is compared by equality with the city's coordinates.
        assertEquals(GeoPosition(lat, lon), intent.getSerializableExtra("geo"))
        // The units are set after the tap but before RadarActivity is built, so the first URL
        // already uses them.
        setUnitTempt(home, UnitTemperature.C)
        setUnitSpeed(UnitSpeed.MPH)
        setUnitPressure(UnitPressure.INHG)
        val screen = Robolectric.buildActivity(RadarActivity::class.java, intent).setup().get()
        val web = shadowOf(screen.findViewById<WebView>(R.id.webview))
        // The layer name fills %s in this template.
        val map = "https://maps.darksky.net/@%s,48.857,2.351,7"
        assertEquals(map.format("temperature") + "?embed=true&defaultField=temperature&defaultUnits=_c", web.lastLoadedUrl)
        for ((item, url) in listOf(
            R.id.item_wind_speed to map.format("wind_speed") + "?embed=true&defaultField=wind_speed&defaultUnits=_mph",
            R.id.item_pressure to map.format("sea_level_pressure") + "?embed=true&defaultField=sea_level_pressure&defaultUnits=_inhg",
            R.id.item_feels to map.format("apparent_temperature") + "?embed=true&defaultField=apparent_temperature&defaultUnits=_c",
            R.id.item_radar to map.format("radar"))) {
            screen.findViewById<RadioButton>(item).performClick()
            assertEquals(url, web.lastLoadedUrl)
        }
    }

    @Test
    fun theRadarOfflineShowsTheRetryViewUntilTheNetworkIsBack() {
        val cm = androidx.test.core.app.ApplicationProvider.getApplicationContext<android.app.Application>().getSystemService(ConnectivityManager::class.java)
        val network = shadowOf(cm)
        // The current network info is kept so it can be restored at the end of the test.
        @Suppress("DEPRECATION") val online = cm.activeNetworkInfo
        // A null active network info is how this test takes the device offline.
        network.setActiveNetworkInfo(null)
        val screen = Robolectric.buildActivity(RadarActivity::class.java,
            Intent().putExtra("geo", GeoPosition(lat, lon))).setup().get()
        val fail = screen.findViewById<View>(R.id.view_fail)
        val web = shadowOf(screen.findViewById<WebView>(R.id.webview))
        // One idle second lets any delayed network check run before the assertions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(View.VISIBLE, fail.visibility)
        // While offline no URL has been loaded.
        assertEquals(null, web.lastLoadedUrl)
        screen.findViewById<View>(R.id.bntRetry).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // A retry while still offline keeps the failure view up.
        assertEquals(View.VISIBLE, fail.visibility)
        network.setActiveNetworkInfo(online)
        screen.findViewById<View>(R.id.bntRetry).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(View.GONE, fail.visibility)
        // Only the part before "?" is compared; the default layer is temperature.
        assertEquals("https://maps.darksky.net/@temperature,48.857,2.351,7", web.lastLoadedUrl!!.substringBefore("?"))
    }
}
