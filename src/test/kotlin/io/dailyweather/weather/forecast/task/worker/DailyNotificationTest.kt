package io.dailyweather.weather.forecast.task.worker

import android.app.NotificationManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.work.NetworkType
import androidx.work.WorkInfo
import io.dailyweather.weather.forecast.App
import io.dailyweather.weather.forecast.StandIn
import io.dailyweather.weather.forecast.awaitMain
import io.dailyweather.weather.forecast.city
import io.dailyweather.weather.forecast.context
import io.dailyweather.weather.forecast.core.currentConditions
import io.dailyweather.weather.forecast.currentForecast
import io.dailyweather.weather.forecast.freshDatabase
import io.dailyweather.weather.forecast.syncWorkManager
import io.dailyweather.weather.forecast.texts
import io.dailyweather.weather.forecast.utils.apiSource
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
        System.setProperty("standin.now", (System.currentTimeMillis() / 1000).toString())
    }

    @After
    fun clock() {
        System.clearProperty("standin.now")
    }

    @Test
    fun homeSchedulesTheDailyChainAtTheStoredTimeAndItsRunPostsThatDaysForecast() {
        val work = syncWorkManager()
        // online: WorkManager's network constraint wants a validated connection
        val connectivity = context.getSystemService(ConnectivityManager::class.java)
        val online = ShadowNetworkCapabilities.newInstance()
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, online)
        val london = city("lon", "London", 51.5074f, -0.1278f)
        freshDatabase().apply { updateCurrentCity(london); insertCurrentConditions(london.key, currentForecast(60f)) }
        Robolectric.buildActivity(HomeActivity::class.java).setup()

        assertEquals("06:00", App.dataStore.getString("current_time", null))
        val next = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, 6); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0)
            if (before(Calendar.getInstance())) add(Calendar.HOUR_OF_DAY, 24)
        }
        val chain = work.getWorkInfosByTag(RequestFirebaseRemote.TAG).get().single()
        val spec = work.workDatabase.workSpecDao().getWorkSpec(chain.id.toString())
        assertTrue(abs(spec.initialDelay - (next.timeInMillis - System.currentTimeMillis())) < 60_000)
        assertEquals(NetworkType.CONNECTED, spec.constraints.requiredNetworkType)

        work.startWork(chain.id.toString())
        val manager = shadowOf(context.getSystemService(NotificationManager::class.java))
        awaitMain { manager.getNotification(101) != null }
        val shown = manager.getNotification(101).texts()
        val served = currentConditions(51.5074f, -0.1278f)
        val narrative = apiSource.loader.loadWeatherPushNotification(51.5074f, -0.1278f)!!.narrative512char
        assertTrue(shown, shown.contains("London") && shown.contains(served.weatherText.lowercase().drop(1)) && shown.contains(narrative.lowercase()))
        // the chain re-arms itself for the next morning
        assertTrue(work.getWorkInfosByTag(RequestFirebaseRemote.TAG).get().any { it.state == WorkInfo.State.ENQUEUED })
    }
}
