/*
 * Checks DatabaseHelper's city, current-conditions and forecast tables, each test on a fresh
 * database. The builders hour, part and day make minimal HourForecast, Forecast and DayForecast
 * objects whose varying numbers are the ones the tests read back, so a value stored in the wrong
 * column shows up as a wrong number. Rows are keyed by the city key passed to each insert.
 * deleteCity must remove a city's cached rows while other cities keep theirs.
 */
package io.dailyweather.weather.forecast.helper

import io.dailyweather.weather.forecast.city
import io.dailyweather.weather.forecast.core.CommonValueRange
import io.dailyweather.weather.forecast.core.DayForecast
import io.dailyweather.weather.forecast.core.Direction
import io.dailyweather.weather.forecast.core.Forecast
import io.dailyweather.weather.forecast.core.HWind
import io.dailyweather.weather.forecast.core.HourForecast
import io.dailyweather.weather.forecast.core.Moon
import io.dailyweather.weather.forecast.core.Sun
import io.dailyweather.weather.forecast.core.UnitSystem
import io.dailyweather.weather.forecast.currentForecast
import io.dailyweather.weather.forecast.freshDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DatabaseHelperTest {

    /**
     * Only the time and the temperature vary, and the second UnitSystem is two degrees below the
     * first; getForecastHours must return the temperatures in insertion order.
     */
    private fun hour(time: String, temp: Float) = HourForecast(
        time, 0, 30, "Partly Cloudy", UnitSystem(temp, "F", 1), UnitSystem(temp - 2, "F", 1),
        HWind(Direction(270, "W", ""), UnitSystem(9f, "mph", 0), "W"), 10, 60, 40, "Partly Cloudy"
    )

    private fun part(icon: Int) = Forecast(
        icon, "Rain", "Rain", "Rain", 80, 0, 80, 0, 0,
        HWind(Direction(90, "E", ""), UnitSystem(5f, "mph", 0), "E"), "Rain", 0f, 90
    )

    /**
     * The day part is part(12) and the night part is part(11), so reading night.icon back as 11
     * tells the two apart; max sets the maximum of all three ranges.
     */
    private fun day(date: String, max: Float) = DayForecast(
        date, 0, Sun("2024-01-05T08:40:00+0100", 0, "2024-01-05T17:10:00+0100", 0),
        Moon(null, 0, "", 0, "Waxing", 3), CommonValueRange(UnitSystem(30f, "F", 0), UnitSystem(max, "F", 0)),
        CommonValueRange(UnitSystem(30f, "F", 0), UnitSystem(max, "F", 0)),
        CommonValueRange(UnitSystem(30f, "F", 0), UnitSystem(max, "F", 0)), 0f, part(12), part(11), "Rain"
    )

    @Test
    fun searchedCityIsStoredAndListed() {
        val db = freshDatabase()
        db.insertCity(city("p1", "Paris"), false)
        db.insertCity(city("p2", "London"), false)
        // Listing keeps insertion order, with Paris before London.
        assertEquals(listOf("Paris", "London"), db.listCity().map { it.localizedName })
        // 48.857 is the latitude the city fixture gives a city built without coordinates.
        assertEquals(48.857f, db.listCity()[0].geoPosition!!.latitude)
    }

    @Test
    fun currentCityIsSetThenReplaced() {
        val db = freshDatabase()
        // An empty database has no current city, so currentCity returns null.
        assertNull(db.currentCity())
        db.updateCurrentCity(city("p1", "Paris"))
        assertEquals("p1", db.currentCity()!!.key)
        assertTrue(db.currentCity()!!.isCurrentCity)
        db.updateCurrentCity(city("p2", "London"))
        assertEquals("London", db.currentCity()!!.localizedName)
        // A new current city replaces the old row instead of adding one, so only p2 remains.
        assertEquals(listOf("p2"), db.allCity.map { it.key })
    }

    @Test
    fun forecastsAreStoredAndReadBackForACity() {
        val db = freshDatabase()
        db.insertCity(city("p1", "Paris"), false)
        db.insertCurrentConditions("p1", currentForecast(41f))
        db.insertForecastHours("p1", listOf(hour("2024-01-05T14:00:00+0100", 41f), hour("2024-01-05T15:00:00+0100", 43f)))
        db.insertForecastDays("p1", listOf(day("2024-01-05T07:00:00+0100", 45f)))

        assertEquals(41f, db.getCurrentForecastByCity("p1")!!.temperature.imperial.value)
        assertEquals(listOf(41f, 43f), db.getForecastHours("p1").map { it.temperature.value })
        val days = db.getForecastDays("p1")
        assertEquals(45f, days[0].temperature.maximum.value)
        assertEquals(11, days[0].night.icon)
        // A key with no stored row reads as null, not as an empty forecast.
        assertNull(db.getCurrentForecastByCity("p2"))
    }

    @Test
    fun deletingACityDropsItsCacheAndKeepsTheOthers() {
        val db = freshDatabase()
        db.insertCity(city("p1", "Paris"), false)
        db.insertCity(city("p2", "London"), false)
        db.insertCurrentConditions("p1", currentForecast(41f))
        db.insertCurrentConditions("p2", currentForecast(50f))
        db.insertForecastHours("p1", listOf(hour("2024-01-05T14:00:00+0100", 41f)))

        db.deleteCity("p1")

        assertEquals(listOf("p2"), db.listCity().map { it.key })
        assertNull(db.getCurrentForecastByCity("p1"))
        // After deletion, the city's hours read as an empty list and its current conditions as
        // null.
        assertTrue(db.getForecastHours("p1").isEmpty())
        assertEquals(50f, db.getCurrentForecastByCity("p2")!!.temperature.imperial.value)
    }
}
