/*
 * Checks that choices on the units screen change what the weather screens and the speed helpers
 * show. choose opens a fresh units screen and taps one segment. The choice takes effect on a home
 * page that is already open, which shown and pressure read again after each tap. Choices carry
 * over between choose calls within a test, so each assertion depends on the last choice made
 * before it.
 */
package io.dailyweather.weather.forecast.view.activity

import android.content.Context
import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import co.ceryle.segmentedbutton.SegmentedButtonGroup
import io.dailyweather.weather.forecast.R
import io.dailyweather.weather.forecast.StandIn
import io.dailyweather.weather.forecast.awaitMain
import io.dailyweather.weather.forecast.city
import io.dailyweather.weather.forecast.core.currentConditions
import io.dailyweather.weather.forecast.core.hourForecast
import io.dailyweather.weather.forecast.freshDatabase
import io.dailyweather.weather.forecast.utils.conventSpeed
import io.dailyweather.weather.forecast.utils.getNameUnitWindSpeed
import io.dailyweather.weather.forecast.utils.setUnitTempt
import io.dailyweather.weather.forecast.view.fragment.CityWeatherFragment
import io.dailyweather.weather.forecast.view.fragment.CurrentCityWeatherFragment
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import kotlin.math.roundToInt

@RunWith(RobolectricTestRunner::class)
class SettingUnitsActivityTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Before
    fun setUp() {
        StandIn.start()
    }

    /** Taps the button at [position] of the segmented row [group] on a new units screen. */
    private fun choose(group: Int, position: Int) {
        // A new units screen on each call, so every tap starts from the choices already saved.
        val units = Robolectric.buildActivity(SettingUnitsActivity::class.java).setup().get()
        units.findViewById<SegmentedButtonGroup>(group).getChildAt(position).performClick()
    }

    @Test
    fun aCityPageShowsTheServedTemperatureAndPressureInTheChosenUnits() {
        val db = freshDatabase()
        db.insertCity(city("k1", "Paris", 48.857f, 2.351f), false)
        // Fahrenheit is set before the home screen starts, so the first text is in °F.
        setUnitTempt(context, UnitTemperature.F)
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        awaitMain { db.getCurrentForecastByCity("k1") != null }
        val page = home.supportFragmentManager.fragments.filterIsInstance<CityWeatherFragment>()
            .first { it !is CurrentCityWeatherFragment }
        // A lambda, so each call reads the view again after a unit change.
        val shown = { page.requireView().findViewById<TextView>(R.id.tvTemperature).text.toString() }
        val served = currentConditions(48.857f, 2.351f).temperature.imperial.value
        // In Fahrenheit the served value is truncated, not rounded: 68.9 shows as 68°.
        assertEquals("${served.toInt()}°", shown())

        choose(R.id.temptGroup, 1)
        // Segment 1 switches to Celsius, rounded: 68 °F gives (68 − 32) × 5 / 9 = 20 °C.
        assertEquals("${((served - 32) * 5 / 9).roundToInt()}°", shown())
        choose(R.id.temptGroup, 0)
        assertEquals("${served.toInt()}°", shown())

        val pressure = { page.requireView().findViewById<TextView>(R.id.tvPressure).text.toString() }
        // 1 inHg is 33.8639 hPa, so 29.92 inHg gives about 1013.2 hPa.
        val hPa = currentConditions(48.857f, 2.351f).pressure.metric.value * 33.8639f // served in inHg
        // Before any pressure choice the text is in mmHg with two decimals: 1013.2 hPa × 0.750062
        // ≈ 759.97; format uses the default locale.
        assertEquals("Pressure ${"%.2f".format(hPa * 0.750062f)} mmHg", pressure())
        choose(R.id.pressureGroup, 5)
        // Segment 5 is kPa, so 1013.2 hPa gives 101.32.
        assertEquals("Pressure ${"%.2f".format(hPa * 0.1f)} kPa", pressure())
    }

    /** The wind text of the first row of the hourly screen opened with the stand-in's hours. */
    private fun hourlyWind(): String {
        // The same hours served for Paris, copied into an ArrayList because the parcelable list
        // extra needs one.
        val hours = ArrayList(hourForecast(48.857f, 2.351f)!!)
        val intent = Intent(context, HourlyForecastActivity::class.java).putParcelableArrayListExtra("key_hourly_forecast", hours)
        val list = Robolectric.buildActivity(HourlyForecastActivity::class.java, intent).setup().get().findViewById<RecyclerView>(R.id.list)
        // The row is created and bound by hand, so the test does not wait for the list to lay out.
        val row = list.adapter!!.createViewHolder(list, 0)
        // The adapter's view holder type is not known here, so the adapter is cast in order to
        // bind row 0.
        @Suppress("UNCHECKED_CAST") (list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>).bindViewHolder(row, 0)
        return row.itemView.findViewById<TextView>(R.id.tv_wind).text.toString()
    }

    @Test
    fun theWindSpeedChoiceChangesTheDetailScreenAndTheWidgetSpeed() {
        val wind = hourForecast(48.857f, 2.351f)!![0].wind
        // Segment 2 is m/s: the speed in mph × 0.44704, rounded to one decimal, so 10 mph gives
        // 4.5 m/s.
        choose(R.id.windSpeedGroup, 2)
        assertEquals("${Math.round(wind.speed.value * 0.44704 * 10) / 10.0}m/s•${wind.windDirectionCardinal}", hourlyWind())
        // The input here is in km/h: 36 km/h is 10 m/s, printed with one decimal.
        assertEquals("10.0", conventSpeed(context, 36f))
        assertEquals("m/s", getNameUnitWindSpeed(context))

        choose(R.id.windSpeedGroup, 1)
        // Segment 1 is mph, rounded to a whole number.
        assertEquals("${wind.speed.value.roundToInt()}mph•${wind.windDirectionCardinal}", hourlyWind())
        // 10 km/h is 6.21 mph, printed with two decimals.
        assertEquals("6.21", conventSpeed(context, 10f))
        assertEquals("mph", getNameUnitWindSpeed(context))
    }
}
