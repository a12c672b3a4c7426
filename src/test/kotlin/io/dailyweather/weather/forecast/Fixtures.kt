/*
 * Test helpers. freshDatabase swaps DatabaseHelper's static instance by reflection, city and
 * currentForecast build fixed model objects, StandIn starts the local server once and publishes
 * its base URL through a system property, and awaitMain pumps the Robolectric main looper until a
 * condition holds.
 */
package io.dailyweather.weather.forecast

import androidx.test.core.app.ApplicationProvider
import io.dailyweather.weather.forecast.core.AdministrativeArea
import io.dailyweather.weather.forecast.core.City
import io.dailyweather.weather.forecast.core.CommonValue
import io.dailyweather.weather.forecast.core.Country
import io.dailyweather.weather.forecast.core.CurrentForecast
import io.dailyweather.weather.forecast.core.Direction
import io.dailyweather.weather.forecast.core.GeoPosition
import io.dailyweather.weather.forecast.core.PrecipitationSummary
import io.dailyweather.weather.forecast.core.PressureTendency
import io.dailyweather.weather.forecast.core.UnitSystem
import io.dailyweather.weather.forecast.core.Wind
import io.dailyweather.weather.forecast.helper.DatabaseHelper

/** A fresh database for each test: the app's singleton keeps the context it was first given. */
fun freshDatabase(): DatabaseHelper {
    // Writing null as the target works because "instance" is a static field; later getInstance
    // calls return this helper.
    val field = DatabaseHelper::class.java.getDeclaredField("instance")
    field.isAccessible = true
    val helper = DatabaseHelper(ApplicationProvider.getApplicationContext())
    field.set(null, helper)
    return helper
}

/**
 * The key is used both as the city key and in a second position. The coordinates default to the
 * given values unless a test passes others.
 */
fun city(key: String, name: String, lat: Float = 48.857f, lon: Float = 2.351f) = City(
    key, name, Country("0", "Region"), "Country", "CC", "", name, "Europe/Paris", key, "",
    AdministrativeArea("", "$name, Region"), GeoPosition(lat, lon)
)

/**
 * The Fahrenheit value comes first but is stored second: value(41f, 5f) gives a metric reading of
 * 5 C and an imperial reading of 41 F.
 */
fun value(f: Float, c: Float) = CommonValue(UnitSystem(c, "C", 0), UnitSystem(f, "F", 0))

/**
 * tempF sets the imperial temperature; the two readings after it use tempF − 2.
 */
fun currentForecast(tempF: Float) = CurrentForecast(
    "2024-01-05T14:00:00+0100", 1704459600, "Partly Cloudy", 30, false, value(tempF, 5f), value(tempF - 2, 4f),
    value(tempF - 2, 4f), 65, value(30f, -1f), Wind(Direction(270, "W", "W"), value(9f, 14f)), 2, "Low",
    value(10f, 16f), value(30.05f, 30.05f), PressureTendency("Rising", "1"), value(0f, 0f),
    PrecipitationSummary(value(0.1f, 2.5f)), true
)

/** The stand-in server of stubs/, started once and named by the app's one setting. */
object StandIn {
    // Port 0 lets the system pick a free port. The URL property is set on first access, before
    // anything reads the service setting.
    val server: standin.StandInServer by lazy {
        standin.StandInServer.start(0).also { System.setProperty("weather.service.url", it.baseUrl()) }
    }

    fun start(): standin.StandInServer {
        // Hawk is built only when it is not already built, since several tests may call start.
        if (!com.orhanobut.hawk.Hawk.isBuilt()) com.orhanobut.hawk.Hawk.init(ApplicationProvider.getApplicationContext()).build()
        return server
    }
}

/** Runs the main looper until [done] holds: the app's Rx results arrive on the main thread. */
fun awaitMain(timeoutMs: Long = 10000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    // done is checked before each pass, so a condition that already holds returns at once. After
    // timeoutMs, check throws IllegalStateException with "timed out".
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}
