/*
 * Checks the home screen's weather pages, drawer, location handling and exit path on a fresh
 * database in each test. Expected values come from currentConditions and hourForecast called with
 * the city's own coordinates, so a page passes only when it shows what is served for that place.
 * page finds the fragment at a pager position, and cached tells whether the current, hourly and
 * daily forecasts are all stored for a key. Tests wait on cached through awaitMain before reading
 * views, because the fetch finishes after setup returns.
 */
package io.dailyweather.weather.forecast.view.activity

import android.Manifest
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.widget.TextView
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import io.dailyweather.weather.forecast.App
import io.dailyweather.weather.forecast.R
import io.dailyweather.weather.forecast.StandIn
import io.dailyweather.weather.forecast.awaitMain
import io.dailyweather.weather.forecast.city
import io.dailyweather.weather.forecast.core.Aqi
import io.dailyweather.weather.forecast.core.RainAlert
import io.dailyweather.weather.forecast.core.currentConditions
import io.dailyweather.weather.forecast.core.hourForecast
import io.dailyweather.weather.forecast.freshDatabase
import io.dailyweather.weather.forecast.helper.DatabaseHelper
import io.dailyweather.weather.forecast.service.WeatherService
import io.dailyweather.weather.forecast.utils.convertTempt
import io.dailyweather.weather.forecast.view.fragment.AqiApplovinAdCallback
import io.dailyweather.weather.forecast.view.fragment.CityWeatherFragment
import io.dailyweather.weather.forecast.view.fragment.NotifyTextUiAction
import io.dailyweather.weather.forecast.view.fragment.CurrentCityWeatherFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class HomeActivityTest {
    private lateinit var db: DatabaseHelper

    @Before
    fun setUp() {
        StandIn.start()
        db = freshDatabase()
    }

    /**
     * Unlike the gallery test, this does not idle the looper; tests that need posted work either
     * wait or idle it themselves.
     */
    private fun home() = Robolectric.buildActivity(HomeActivity::class.java).setup().get()

    /**
     * Position 0 is the current-location fragment; any other position N is the saved-city fragment
     * keyed kN, so page(1) finds k1. Because is binds tighter than ==, the first check keeps
     * current and saved pages apart.
     */
    private fun HomeActivity.page(position: Int) =
        supportFragmentManager.fragments.filterIsInstance<CityWeatherFragment>()
            .first { it is CurrentCityWeatherFragment == (position == 0) && (position == 0 || it.city.key == "k$position") }

    private fun CityWeatherFragment.text(id: Int) = requireView().findViewById<TextView>(id).text.toString()

    /**
     * True only once all three tables hold data for the key; a page can be read before its hours
     * or days arrive.
     */
    private fun cached(key: String) = db.getCurrentForecastByCity(key) != null &&
        db.getForecastHours(key).isNotEmpty() && db.getForecastDays(key).isNotEmpty()

    @Test
    fun aSavedCityPageShowsAndCachesTheWeatherOfItsPlace() {
        db.insertCity(city("k1", "Paris", 48.857f, 2.351f), false)
        val home = home()
        awaitMain { cached("k1") }
        val page = home.page(1)
        val served = currentConditions(48.857f, 2.351f)
        assertEquals("Paris", page.requireView().findViewById<Toolbar>(R.id.toolbar).title)
        // The expected text goes through the same convertTempt the app uses, fed the served
        // imperial value.
        assertEquals(convertTempt(home, served.temperature.imperial.value), page.text(R.id.tvTemperature))
        assertEquals(served.weatherText, page.text(R.id.tvWeatherText))
        assertEquals(hourForecast(48.857f, 2.351f)!!.size, page.requireView().findViewById<RecyclerView>(R.id.rvHours).adapter!!.itemCount)
        val days = page.requireView().findViewById<RecyclerView>(R.id.rvDays)
        // The daily list holds seven rows.
        assertEquals(7, days.adapter!!.itemCount)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        // After layout, each day takes a seventh of the screen width, rounded down by integer
        // division: a 700 px wide screen gives 100 px.
        assertEquals(home.resources.displayMetrics.widthPixels / 7, days.getChildAt(0).width)
    }

    @Test
    fun aLocationFixMakesItsCityThePageZeroCityAndStartsTheStatusBarWeather() {
        val app = ApplicationProvider.getApplicationContext<App>()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        // Only create runs before the fix is set, so the fix is already in place when start and
        // resume run.
        val controller = Robolectric.buildActivity(HomeActivity::class.java).create()
        shadowOf(controller.get().getSystemService(LocationManager::class.java)).setLastKnownLocation(LocationManager.GPS_PROVIDER,
            Location(LocationManager.GPS_PROVIDER).apply { latitude = 51.51; longitude = -0.13 })
        val home = controller.start().postCreate(null).resume().visible().get()
        // Waits until a current city exists and its forecasts are cached; the London fix leads to
        // a London city.
        awaitMain { db.currentCity()?.let { cached(it.key) } == true }
        val london = db.currentCity()!!
        assertEquals("London", london.localizedName)
        // Drains every service started so far; the list must include the weather service.
        val started = generateSequence { shadowOf(app).nextStartedService }.map { it.component?.className }.toList()
        assertTrue(started.contains(WeatherService::class.java.name))
        // Page 0 fills its temperature later than the city is stored, so the test waits for that
        // text too.
        awaitMain { home.page(0).text(R.id.tvTemperature).isNotEmpty() }
        val served = currentConditions(london.geoPosition!!.latitude, london.geoPosition!!.longitude)
        assertEquals("London", home.page(0).requireView().findViewById<Toolbar>(R.id.toolbar).title)
        assertEquals(convertTempt(home, served.temperature.imperial.value), home.page(0).text(R.id.tvTemperature))

        val locations = shadowOf(home.getSystemService(LocationManager::class.java))
        // With location granted, the resumed screen leaves an update listener registered, and
        // destroy must remove every one of them.
        assertTrue(locations.locationUpdateListeners.isNotEmpty())
        controller.destroy()
        assertTrue(locations.locationUpdateListeners.isEmpty())
    }

    @Test
    fun withLocationDeniedTheTimeZonesBestKnownCityIsThePageZeroCity() {
        // The default time zone is global to the JVM, so it is saved here and restored in finally
        // for the tests that follow.
        val zone = TimeZone.getDefault()
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/London"))
        try {
            val home = home()
            // This test grants no location permission, so the current city comes from the time
            // zone alone.
            awaitMain { db.currentCity() != null }
            assertEquals("London, United Kingdom", db.currentCity()!!.run { "$localizedName, $countryName" })
            assertEquals("London", home.page(0).requireView().findViewById<Toolbar>(R.id.toolbar).title)
        } finally {
            TimeZone.setDefault(zone)
        }
    }

    @Test
    fun aPageWhoseScreenHasGoneTakesALateRainAlertAndAdCloseQuietly() {
        db.insertCity(city("k1", "Paris", 48.857f, 2.351f), false)
        val controller = Robolectric.buildActivity(HomeActivity::class.java).setup()
        // The page is taken before destroy, so the callbacks below run against a fragment whose
        // screen is gone.
        val page = controller.get().page(1)
        controller.destroy()
        // Only the fifth value, the phrase, is checked below.
        val alert = RainAlert("", 0, "", 0, "Rain later", "", "", "", "")
        NotifyTextUiAction(page, page.city, alert, alert).invoke(page)
        // The alert still reaches the database even though nothing is shown for it.
        assertEquals("Rain later", db.getRainAlert("k1").phrase)
        shadowOf(controller.get()).clearNextStartedActivities() // the location permission request
        // Closing the ad must not start any screen from the dead page.
        AqiApplovinAdCallback(page, Aqi(20, "", "", "", "", listOf())).onAdClosed()
        assertNull(shadowOf(controller.get()).nextStartedActivity)
    }

    @Test
    fun aPageMenuButtonOpensTheDrawer() {
        db.insertCity(city("k1", "Paris"), false)
        val home = home()
        val drawer = home.findViewById<DrawerLayout>(R.id.drawerLayout)
        // The drawer slides in from the end side.
        assertFalse(drawer.isDrawerOpen(GravityCompat.END))
        home.page(1).requireView().findViewById<View>(R.id.btnMenu).performClick()
        // no frames are drawn here: computeScroll is what each frame would call while the drawer slides
        repeat(50) { drawer.computeScroll(); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)) }
        assertTrue(drawer.isDrawerOpen(GravityCompat.END))
    }

    @Test
    fun backLeavesThroughTheExitScreen() {
        val home = home()
        // Back does not simply close the screen: it finishes and starts the exit screen.
        home.onBackPressed()
        assertTrue(home.isFinishing)
        assertEquals(BeforeExitActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)

        // The exit screen is built here on its own, because a started intent is only recorded and
        // not launched.
        val exit = Robolectric.buildActivity(BeforeExitActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        // After 1.5 s the countdown text reads 2; after a further 4 s the screen has finished by
        // itself.
        assertEquals("2", exit.findViewById<TextView>(R.id.mTextField).text.toString())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        assertTrue(exit.isFinishing)
    }
}
