package io.dailyweather.weather.forecast.utils

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import io.dailyweather.weather.forecast.view.activity.UnitTemperature
import io.dailyweather.weather.forecast.view.activity.UnitTypeTime
import io.dailyweather.weather.forecast.view.activity.UnitUpdateTime
import io.dailyweather.weather.forecast.view.activity.UnitWindSpeed
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Values come in °F, km/h, inHg and km; the settings pick what is shown. */
@RunWith(RobolectricTestRunner::class)
class UnitsTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun temperatureFollowsTheStoredUnit() {
        assertEquals("50°", convertTempt(context, 50.7f)) // a US device starts in °F
        assertEquals("F", context.getUnitTempt().name)
        setUnitTempt(context, UnitTemperature.C)
        assertEquals("10°", convertTempt(context, 50f))
        assertEquals(-18, convertTempInt(context, 0f))
        assertEquals("C", getUnitTempt(context).name)
    }

    @Test
    fun windSpeedFollowsTheStoredUnit() {
        assertEquals("10.0km/h", conventWindSpeed(context, 10f))
        setUnitWindSpeed(context, "mph", UnitWindSpeed.mph)
        assertEquals("6.21mph", conventWindSpeed(context, 10f))
        assertEquals("mph", context.getNameUnitWindSpeed())
        setUnitWindSpeed(context, "kt", UnitWindSpeed.nmh)
        assertEquals("5.4kt", conventWindSpeed(context, 10f))

        assertEquals(UnitSpeed.KMH, unitSpeed)
        setUnitSpeed(UnitSpeed.MS)
        assertEquals("m/s", unitSpeed.toString())
    }

    @Test
    fun pressureFollowsTheStoredUnit() {
        assertEquals("mmHg", unitPressure.toString())
        assertEquals(760f, convertValueForPressure(29.92f), 0.1f)
        setUnitPressure(UnitPressure.KPA)
        assertEquals(101.3f, convertValueForPressure(29.92f), 0.05f)
        setUnitPressure(UnitPressure.INHG)
        assertEquals("inHg", unitPressure.toString())
        assertEquals(29.92f, convertValueForPressure(29.92f), 0f)
    }

    @Test
    fun distanceFollowsTheStoredUnit() {
        assertEquals("5", convertValueForDistance(5.0f))
        setUnitDistance(UnitDistance.MI)
        assertEquals(UnitDistance.MI, getUnitDistance())
        assertEquals("6.2", convertValueForDistance(10f))
    }

    @Test
    fun timeSettingsReadBackAsWritten() {
        assertEquals(UnitTypeTime._24h, getTimeSettings(context))
        setTimeSettings(context, UnitTypeTime._12h)
        assertEquals(UnitTypeTime._12h, context.getTimeSettings())

        assertEquals(3_600_000L, context.getTimeUpdateWeatherCurrent())
        context.setTimeUpdateWeatherCurrent(1_800_000L)
        assertEquals(1_800_000L, getTimeUpdateWeatherCurrent(context))

        assertEquals(UnitUpdateTime._6h, context.getUpdateTimeWallpaper())
        context.setUpdateTimeWallpaper(UnitUpdateTime.AUTO)
        assertEquals(UnitUpdateTime.AUTO, getUpdateTimeWallpaper(context))

        setAfternoonTime(context, 19, 30)
        assertEquals(19 to 30, getAfternoonTime(context).let { it.hour to it.minute })
    }
}
