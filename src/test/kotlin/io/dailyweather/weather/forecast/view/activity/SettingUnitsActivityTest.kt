package io.dailyweather.weather.forecast.view.activity

import android.content.Context
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import co.ceryle.segmentedbutton.SegmentedButtonGroup
import io.dailyweather.weather.forecast.R
import io.dailyweather.weather.forecast.StandIn
import io.dailyweather.weather.forecast.awaitMain
import io.dailyweather.weather.forecast.city
import io.dailyweather.weather.forecast.core.currentConditions
import io.dailyweather.weather.forecast.freshDatabase
import io.dailyweather.weather.forecast.utils.UnitPressure
import io.dailyweather.weather.forecast.utils.UnitSpeed
import io.dailyweather.weather.forecast.utils.conventSpeed
import io.dailyweather.weather.forecast.utils.convertValueForPressure
import io.dailyweather.weather.forecast.utils.getNameUnitWindSpeed
import io.dailyweather.weather.forecast.utils.setUnitTempt
import io.dailyweather.weather.forecast.utils.unitPressure
import io.dailyweather.weather.forecast.utils.unitSpeed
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
        val units = Robolectric.buildActivity(SettingUnitsActivity::class.java).setup().get()
        units.findViewById<SegmentedButtonGroup>(group).getChildAt(position).performClick()
    }

    @Test
    fun aCityPageShowsTheServedTemperatureInTheChosenUnit() {
        val db = freshDatabase()
        db.insertCity(city("k1", "Paris", 48.857f, 2.351f), false)
        setUnitTempt(context, UnitTemperature.F)
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        awaitMain { db.getCurrentForecastByCity("k1") != null }
        val page = home.supportFragmentManager.fragments.filterIsInstance<CityWeatherFragment>()
            .first { it !is CurrentCityWeatherFragment }
        val shown = { page.requireView().findViewById<TextView>(R.id.tvTemperature).text.toString() }
        val served = currentConditions(48.857f, 2.351f).temperature.imperial.value
        assertEquals("${served.toInt()}°", shown())

        choose(R.id.temptGroup, 1)
        assertEquals("${((served - 32) * 5 / 9).roundToInt()}°", shown())
        choose(R.id.temptGroup, 0)
        assertEquals("${served.toInt()}°", shown())
    }

    @Test
    fun theWindSpeedChoiceReachesEveryWindDisplay() {
        choose(R.id.windSpeedGroup, 2)
        assertEquals(UnitSpeed.MS, unitSpeed)
        assertEquals("10.0", conventSpeed(context, 36f))
        assertEquals("m/s", context.getNameUnitWindSpeed())

        choose(R.id.windSpeedGroup, 1)
        assertEquals(UnitSpeed.MPH, unitSpeed)
        assertEquals("6.21", conventSpeed(context, 10f))
        assertEquals("mph", context.getNameUnitWindSpeed())
    }

    @Test
    fun thePressureChoiceChangesTheLabelAndValue() {
        choose(R.id.pressureGroup, 5)
        assertEquals(UnitPressure.KPA, unitPressure)
        assertEquals("kPa", unitPressure.toString())
        assertEquals(101.3f, convertValueForPressure(29.92f), 0.05f)

        choose(R.id.pressureGroup, 1)
        assertEquals("inHg", unitPressure.toString())
        assertEquals(29.92f, convertValueForPressure(29.92f), 0f)
    }
}
