package io.dailyweather.weather.forecast.utils

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import io.dailyweather.weather.forecast.view.activity.UnitTemperature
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
        // a reading in the service's °F ("e") or °C ("h") units is shown and labelled in °C
        assertEquals("10℃", convertTempt(context, 50f, "e"))
        assertEquals("20℃", convertTempt(context, 20f, "h"))
        assertEquals("C", getUnitTempt(context).name)
    }

    @Test
    fun windSpeedFollowsTheStoredUnit() {
        assertEquals("10.0km/h", conventWindSpeed(context, 10f))
        setUnitWindSpeed(context, "kt", UnitWindSpeed.nmh)
        assertEquals("5.4kt", conventWindSpeed(context, 10f))
    }

    @Test
    fun distanceFollowsTheStoredUnit() {
        assertEquals("5", convertValueForDistance(5.0f))
        setUnitDistance(UnitDistance.MI)
        assertEquals("6.2", convertValueForDistance(10f))
    }
}
