/*
 * Checks the time and date formatters against one fixed instant, with the default locale pinned to
 * US and the default zone to New York so results do not depend on the machine. The zone saved at
 * construction is restored after each test, and one test switches the stored time setting to 12
 * hours.
 */
package io.dailyweather.weather.forecast.utils

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import io.dailyweather.weather.forecast.view.activity.UnitTypeTime
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Locale
import java.util.TimeZone

/** 2024-01-05 14:05 UTC, a Friday: 23:05 in Tokyo, 09:05 in New York. */
@RunWith(RobolectricTestRunner::class)
class DateFormatTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * Epoch seconds; formatters taking milliseconds get seconds * 1000.
     */
    private val seconds = 1704463500L
    /**
     * 9 × 3600 × 1000 = 32,400,000 ms, the UTC+9 offset passed explicitly to the offset-based
     * formatters.
     */
    private val tokyo = 9 * 3600 * 1000
    /**
     * Captured when the test instance is built, before setUp overwrites the default.
     */
    private val saved = TimeZone.getDefault()

    @Before
    fun setUp() {
        Locale.setDefault(Locale.US)
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"))
    }

    @After
    fun tearDown() = TimeZone.setDefault(saved)

    @Test
    fun hoursFollowTheTimeSetting() {
        // getHour takes seconds and getHours takes milliseconds; both give 24-hour text until the
        // setting changes.
        assertEquals("09:05", getHour(context, seconds))
        assertEquals("09:05", getHours(context, seconds * 1000))
        setTimeSettings(context, UnitTypeTime._12h)
        assertEquals("12 hours", getNameTimeSettings(context))
        assertEquals("09:05 AM", getHours(context, seconds * 1000))
        assertEquals("09:05 - Fri, 05 January", getDateTime(context, seconds * 1000))
        // The integer hour is 9 under either setting.
        assertEquals(9, getIntHour(context, seconds))
    }

    @Test
    fun datesAreWrittenInTheCityZone() {
        assertEquals("23:05", TimeUtils.getDateTimeByOffSet(seconds * 1000, tokyo, "HH:mm"))
        assertEquals("Fri, Jan 05", TimeUtils.getDateByOffset(context, seconds * 1000, 0))
        assertEquals("23:05, Fri, Jan 05", TimeUtils.getDateByOffset(context, tokyo, "HH:mm", seconds * 1000))
        // One hour later in Tokyo is 00:05 of the next day, so the weekday moves to Saturday.
        assertEquals("Sat", TimeUtils.getDayOfWeekString(seconds + 3600, "Asia/Tokyo", context))
        assertEquals("Friday", getDayOfWeek(seconds))
        // 86,400 seconds is exactly one day later.
        assertEquals(listOf("Fri", "Sat"), listOf(seconds, seconds + 86400).map { TimeUtils.getDayByDailyTime(it) })
    }
}
