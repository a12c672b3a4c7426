/*
 * Robolectric tests that launch the home screen online with a stored current city, find the
 * WorkManager jobs it enqueued, run them directly and check that each posts notification 101 with
 * text matching what the weather service returns. home() is the shared entry and its order
 * matters: it takes the WorkManagerImpl, marks the active network validated, seeds a fresh
 * database and only then builds HomeActivity, so the screen schedules its work against that
 * network and city. scheduledAt() turns the expected wall-clock hour into a delay and checks it
 * against the stored WorkSpec. setUp writes the current epoch second to the "standin.now" system
 * property, and clock() removes it after each test.
 */
package io.dailyweather.weather.forecast.task.worker

import android.Manifest
import android.app.Application
import android.app.NotificationManager
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.work.NetworkType
import androidx.work.WorkInfo
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.model.WorkSpec
import io.dailyweather.weather.forecast.App
import io.dailyweather.weather.forecast.StandIn
import io.dailyweather.weather.forecast.awaitMain
import io.dailyweather.weather.forecast.city
import io.dailyweather.weather.forecast.context
import io.dailyweather.weather.forecast.core.City
import io.dailyweather.weather.forecast.core.currentConditions
import io.dailyweather.weather.forecast.currentForecast
import io.dailyweather.weather.forecast.freshDatabase
import io.dailyweather.weather.forecast.syncWorkManager
import io.dailyweather.weather.forecast.texts
import io.dailyweather.weather.forecast.utils.apiSource
import io.dailyweather.weather.forecast.utils.convertTempt
import io.dailyweather.weather.forecast.view.activity.HomeActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.util.Calendar
import kotlin.math.abs

@RunWith(RobolectricTestRunner::class)
class DailyNotificationTest {

    @Before
    fun setUp() {
        StandIn.start()
        // Whole seconds, so 12,345,678 ms is stored as "12345"; the value is read once here, per
        // test.
        System.setProperty("standin.now", (System.currentTimeMillis() / 1000).toString())
    }

    @After
    fun clock() {
        // System properties are JVM-wide, so clearing it keeps this test's clock from reaching
        // later test classes in the same run.
        System.clearProperty("standin.now")
    }

    /**
     * These coordinates are repeated literally in the first test's service lookups, so the
     * notification and the expected data come from the same position.
     */
    private val london = city("lon", "London", 51.5074f, -0.1278f)
    /**
     * A getter, so the notification shadow is looked up from the current context on every access
     * rather than once when the test instance is built.
     */
    private val manager get() = shadowOf(context.getSystemService(NotificationManager::class.java))

    /** Home started online with [current] as the current city; its work is scheduled. */
    private fun home(current: City): WorkManagerImpl {
        // This is the instance that every later tag lookup and startWork call in the test goes
        // through.
        val work = syncWorkManager()
        // online: WorkManager's network constraint wants a validated connection
        val connectivity = context.getSystemService(ConnectivityManager::class.java)
        val online = ShadowNetworkCapabilities.newInstance()
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        // The capabilities are attached to whatever network is active right now; this has to
        // happen before the activity schedules, because the scheduled work carries a network
        // constraint.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, online)
        // The city and its conditions (built from currentForecast(60f) under the city's key) must
        // be in the database before the activity starts, since the activity builds its
        // notifications and schedules from them.
        freshDatabase().apply { updateCurrentCity(current); insertCurrentConditions(current.key, currentForecast(60f)) }
        // setup() drives the activity through create, start and resume, which is where the daily
        // work gets enqueued.
        Robolectric.buildActivity(HomeActivity::class.java).setup()
        return work
    }

    /** The work under [tag] starts about when the clock next reads [hour]:00 (the app counts whole minutes; a minute may pass since it scheduled). */
    private fun WorkManagerImpl.scheduledAt(tag: String, hour: Int): WorkSpec {
        // Example: at 14:30 with hour 6, today's 06:00 is already past, so 24 hours are added and
        // the expected delay is 15.5 hours; at 05:00 the target stays at today's 06:00, one hour
        // away.
        val next = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, hour); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0)
            if (before(Calendar.getInstance())) add(Calendar.HOUR_OF_DAY, 24)
        }
        // single() fails the test if the tag matches no work or several, so the app must keep
        // exactly one job per tag.
        val spec = workDatabase.workSpecDao().getWorkSpec(getWorkInfosByTag(tag).get().single().id.toString())
        // The tolerance is 120,000 ms, two minutes, measured against the clock at assertion time
        // rather than at scheduling time.
        assertTrue(abs(spec.initialDelay - (next.timeInMillis - System.currentTimeMillis())) < 120_000)
        return spec
    }

    @Test
    fun homeSchedulesTheDailyChainAtTheStoredTimeAndItsRunPostsThatDaysForecast() {
        val work = home(london)
        // The stored default time "06:00" is why scheduledAt below expects hour 6.
        assertEquals("06:00", App.dataStore.getString("current_time", null))
        val chain = work.scheduledAt(RequestFirebaseRemote.TAG, 6)
        assertEquals(NetworkType.CONNECTED, chain.constraints.requiredNetworkType)

        // The work is started by its id straight away, without waiting out the initial delay
        // checked above.
        work.startWork(chain.id)
        // The condition handed to awaitMain is the posting of notification 101, so the assertions
        // below never read a missing notification.
        awaitMain { manager.getNotification(101) != null }
        val shown = manager.getNotification(101).texts()
        val served = currentConditions(51.5074f, -0.1278f)
        val narrative = apiSource.loader.loadWeatherPushNotification(51.5074f, -0.1278f)!!.narrative512char
        // drop(1) removes the first letter of the lowercased phrase, so the check holds whatever
        // case the notification gives that letter (for example "Sunny" is matched as "unny"). The
        // narrative must appear fully in lowercase. The shown text is the failure message.
        assertTrue(shown, shown.contains("London") && shown.contains(served.weatherText.lowercase().drop(1)) && shown.contains(narrative.lowercase()))
        // the chain re-arms itself for the next morning
        assertTrue(work.getWorkInfosByTag(RequestFirebaseRemote.TAG).get().any { it.state == WorkInfo.State.ENQUEUED })
    }

    @Test
    fun homeSchedulesTheAfternoonNotificationAtSixPmAndItsRunPostsIt() {
        val work = home(london)
        // 18 means 18:00, the six p.m. run; it posts under the same id 101 as the morning chain.
        work.startWork(work.scheduledAt(AfternoonNotificationWork.TAG, 18).id)
        awaitMain { manager.getNotification(101) != null }
        assertTrue(manager.getNotification(101).texts().contains("London"))
    }

    @Test
    fun theCurrentLocationRunNotifiesTheConditionsItLoadedForTheCityAtTheLastFix() {
        val work = home(london)
        // Both location permissions are granted after home() has already scheduled, so only the
        // run itself can see them.
        shadowOf(context as Application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        // The fix is in Tokyo while the stored current city is London, so a "Tokyo" notification
        // shows that the run used the fix and not the stored city.
        shadowOf(context.getSystemService(LocationManager::class.java)).setLastKnownLocation(LocationManager.GPS_PROVIDER,
            Location(LocationManager.GPS_PROVIDER).apply { latitude = 35.6762; longitude = 139.6503 })
        // Only the existence of exactly one such job is checked here, not its delay.
        work.startWork(work.getWorkInfosByTag(CurrentLocationWeatherWork.TAG).get().single().id.toString())
        awaitMain { manager.getNotification(101) != null }
        val shown = manager.getNotification(101).texts()
        // The imperial value goes through the same convertTempt the app uses, so the expected
        // string follows whatever temperature unit is currently set.
        val served = currentConditions(35.6762f, 139.6503f).temperature.imperial.value
        assertTrue(shown, shown.contains("Tokyo") && shown.contains(convertTempt(context, served)!!))
        // the run arms the next one
        assertTrue(work.getWorkInfosByTag(CurrentLocationWeatherWork.TAG).get().any { it.state == WorkInfo.State.ENQUEUED })
    }
}
