/*
 * Checks where the launcher screen sends the user. A first run goes to language selection; picking
 * a language stores it and goes home, and a later launch goes straight home. setUp() calls
 * StandIn.start() and gives every test a fresh database. launch() builds WelcomeActivity, waits
 * until it has started something, checks that it is finishing, and returns the started intent.
 */
package io.dailyweather.weather.forecast.view.activity

import android.content.Intent
import android.widget.ListView
import io.dailyweather.weather.forecast.App
import io.dailyweather.weather.forecast.R
import io.dailyweather.weather.forecast.StandIn
import io.dailyweather.weather.forecast.awaitMain
import io.dailyweather.weather.forecast.freshDatabase
import io.dailyweather.weather.forecast.utils.configLanguage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WelcomeActivityTest {

    @Before
    fun setUp() {
        StandIn.start()
        // A fresh database keeps state from an earlier test from deciding the route.
        freshDatabase()
    }

    /** Launches the launcher screen and returns where it goes once the ad stand-ins let it. */
    private fun launch(): Intent {
        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        // The next screen starts only after asynchronous work, so the test polls with awaitMain
        // instead of idling once; peeking leaves the intent queued for nextStartedActivity below.
        awaitMain { shadowOf(welcome).peekNextStartedActivity() != null }
        assertTrue(welcome.isFinishing)
        return shadowOf(welcome).nextStartedActivity
    }

    @Test
    fun aFirstRunPicksTheLanguageThenHomeAndLaterRunsGoStraightHome() {
        assertEquals(MainLanguageActivity::class.java.name, launch().component!!.className)

        val language = Robolectric.buildActivity(MainLanguageActivity::class.java).setup().get()
        val list = language.findViewById<ListView>(R.id.listLanguage)
        // Index 5 must be Deutsch; the same index is then clicked, and the stored code in
        // configLanguage must become de.
        assertEquals("Deutsch", list.adapter.getItem(5))
        list.performItemClick(null, 5, 5)
        assertEquals(HomeActivity::class.java.name, shadowOf(language).nextStartedActivity.component!!.className)
        assertEquals("de", configLanguage)

        // A second launch in the same test, after a language was picked, now goes to HomeActivity.
        assertEquals(HomeActivity::class.java.name, launch().component!!.className)
    }

    @Test
    fun openedFromANotificationTheSplashHandsOverToAFreshOneAndLeaves() {
        // With the open-from-notification flag set, WelcomeActivity starts a new WelcomeActivity
        // and finishes at once; the following launch() then takes the first-run route to
        // MainLanguageActivity.
        App.set_open_app_from_noti(true)
        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        assertEquals(WelcomeActivity::class.java.name, shadowOf(welcome).nextStartedActivity.component!!.className)
        assertTrue(welcome.isFinishing)
        assertEquals(MainLanguageActivity::class.java.name, launch().component!!.className)
    }
}
