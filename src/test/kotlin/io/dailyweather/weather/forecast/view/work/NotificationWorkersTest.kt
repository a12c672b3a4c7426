/*
 * Checks which notifications the rain alerts and the launcher shortcut post for a dry and a wet
 * current city. setUp() calls StandIn.start(), pins the standin.now system property to the current
 * second, calls syncWorkManager() and starts a fresh database; clock() clears the property after
 * each test. current() stores a city as current with cached conditions. Each test then triggers
 * work and reads the texts of the posted notifications. Expected phrases are fetched again through
 * requestFifteenApi and requestRainAlertDayApi at Sydney's coordinates.
 */
package io.dailyweather.weather.forecast.view.work

import android.app.Application
import android.content.Intent
import androidx.work.impl.WorkManagerImpl
import io.dailyweather.weather.forecast.App
import io.dailyweather.weather.forecast.StandIn
import io.dailyweather.weather.forecast.awaitMain
import io.dailyweather.weather.forecast.city
import io.dailyweather.weather.forecast.context
import io.dailyweather.weather.forecast.core.City
import io.dailyweather.weather.forecast.core.currentConditions
import io.dailyweather.weather.forecast.currentForecast
import io.dailyweather.weather.forecast.freshDatabase
import io.dailyweather.weather.forecast.helper.DatabaseHelper
import io.dailyweather.weather.forecast.notifications
import io.dailyweather.weather.forecast.syncWorkManager
import io.dailyweather.weather.forecast.task.worker.ServiceRequestWorker
import io.dailyweather.weather.forecast.texts
import io.dailyweather.weather.forecast.view.activity.ShortcutActivity
import io.dailyweather.weather.forecast.view.work.workremote.WorkRemoteManager
import io.dailyweather.weather.forecast.view.work.workutil.requestFifteenApi
import io.dailyweather.weather.forecast.view.work.workutil.requestRainAlertDayApi
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The rain alerts, each request notifying through WorkRemoteManager, and the launcher shortcut. */
@RunWith(RobolectricTestRunner::class)
class NotificationWorkersTest {
    private val sydney = city("syd", "Sydney", -33.8688f, 151.2093f) // wet at the stand-in: rain within the hour
    private val london = city("lon", "London", 51.5074f, -0.1278f) // dry for at least 6 hours
    private val work = WorkRemoteManager.getInstance()
    private lateinit var db: DatabaseHelper

    @Before
    fun setUp() {
        StandIn.start()
        // Seconds, not milliseconds: integer division drops the rest, so 12 345 ms becomes 12.
        System.setProperty("standin.now", (System.currentTimeMillis() / 1000).toString())
        // Called before any work is triggered in the test, so it applies to every request below.
        syncWorkManager()
        db = freshDatabase()
    }

    @After
    fun clock() {
        // Cleared after each test so the pinned value does not carry into other tests in the same
        // JVM.
        System.clearProperty("standin.now")
    }

    private fun current(city: City) {
        // Sets the city as current and gives it cached conditions from currentForecast(60f);
        // calling it again replaces the current city, as the tests do when switching from London
        // to Sydney.
        db.updateCurrentCity(city)
        db.insertCurrentConditions(city.key, currentForecast(60f))
    }

    @Test
    fun theRainSoonAlertIsPostedForAWetCityOnly() {
        current(london)
        // London is expected dry, so no notification may be posted.
        work.oneWorkRequestApiRainAlertFifteen()
        assertTrue(notifications().isEmpty())

        current(sydney)
        work.oneWorkRequestApiRainAlertFifteen()
        // The first fifteen-minute entry with a positive precipitation rate gives the phrase the
        // alert must name.
        val phrase = requestFifteenApi(-33.8688f, 151.2093f).first { it.precipRate > 0 }.phrase32Char
        val shown = notifications().single().texts()
        // The message must name Sydney and contain that phrase followed by the start-time wording.
        assertTrue(shown, shown.contains("Warning: Sydney is about to rain") && shown.contains("$phrase will start in "))
    }

    @Test
    fun theBackgroundRefreshPostsTheDailyRainOutlookForAWetCityOnly() {
        current(london)
        // The same dry city through the background refresh must post nothing.
        ServiceRequestWorker.scheduleJobNow()
        assertTrue(notifications().isEmpty())
        // the run is over only once the update it loaded has gone out
        assertTrue(shadowOf(context as Application).broadcastIntents.any { it.action == "UPDATE_SERVICE" })

        current(sydney)
        // Running the refresh with Sydney current must post the daily outlook.
        ServiceRequestWorker.scheduleJobNow()
        // the rain-soon alert comes first, under the same id
        val outlook = requestRainAlertDayApi(-33.8688f, 151.2093f)
        // single() expects exactly one notification, carrying the title with Sydney plus the
        // outlook's phrase and terse phrase.
        val shown = notifications().single().texts()
        assertTrue(shown, shown.contains("Daily Weather in Sydney") && shown.contains(outlook.phrase) && shown.contains(outlook.tersePhrase))
    }

    @Test
    fun theShortcutInAFreshProcessRefreshesTheConditionsAndPostsTheCurrentForecast() {
        // no WorkManager until the app's own start sets it up
        listOf("sDelegatedInstance", "sDefaultInstance").forEach { WorkManagerImpl::class.java.getDeclaredField(it).apply { isAccessible = true }.set(null, null) }
        (context as App).onCreate()
        // The current city is set after the app's onCreate, so the shortcut's refresh starts from
        // Sydney.
        current(sydney)
        // The activity is launched with the shortcut's action, as the launcher would send it.
        val shortcut = Robolectric.buildActivity(ShortcutActivity::class.java, Intent("io.weather.forecast.dailyweather.view.activity.OPEN_SHORTCUT")).setup().get()
        // The refresh runs asynchronously, so the test waits until the shortcut has finished and a
        // notification has appeared.
        awaitMain { shortcut.isFinishing && notifications().isNotEmpty() }
        // The expected temperature is the metric value cut by toInt, so 21.8 becomes 21°.
        val temperature = "${currentConditions(-33.8688f, 151.2093f).temperature.metric.value.toInt()}°"
        val shown = notifications().single().texts()
        // The forecast notification must hold the city, that temperature and the daily rain
        // phrase.
        assertTrue(shown, shown.contains("Sydney") && shown.contains(temperature) && shown.contains(requestRainAlertDayApi(-33.8688f, 151.2093f).phrase))
    }
}
