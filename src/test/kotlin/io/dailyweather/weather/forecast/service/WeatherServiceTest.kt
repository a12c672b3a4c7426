/*
 * Runs WeatherService under Robolectric with a synchronous WorkManager and a database holding
 * Sydney with a cached reading of 140 °F. The first test checks that the foreground notification
 * shows the cached value at first, then the server's answer once ServiceRequestWorker has run
 * inside scheduleJobNow. The other tests send the unlock broadcast and check what the service adds
 * to the window manager or starts. The hourly popup appears when the "unlocked_notification"
 * preference is on and overlays are allowed, and the popup activity opens when overlays are not.
 * One service controller is built per test and destroyed in @After.
 */
package io.dailyweather.weather.forecast.service

import android.app.Notification
import android.content.Intent
import android.os.Looper
import android.preference.PreferenceManager
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import io.dailyweather.weather.forecast.R
import io.dailyweather.weather.forecast.StandIn
import io.dailyweather.weather.forecast.awaitMain
import io.dailyweather.weather.forecast.city
import io.dailyweather.weather.forecast.context
import io.dailyweather.weather.forecast.core.currentConditions
import io.dailyweather.weather.forecast.core.hourForecast
import io.dailyweather.weather.forecast.currentForecast
import io.dailyweather.weather.forecast.freshDatabase
import io.dailyweather.weather.forecast.helper.DatabaseHelper
import io.dailyweather.weather.forecast.notifications
import io.dailyweather.weather.forecast.syncWorkManager
import io.dailyweather.weather.forecast.task.worker.ServiceRequestWorker
import io.dailyweather.weather.forecast.texts
import io.dailyweather.weather.forecast.utils.convertTempt
import io.dailyweather.weather.forecast.view.activity.ConditionPopupActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowWindowManagerImpl

@RunWith(RobolectricTestRunner::class)
class WeatherServiceTest {
    private val sydney = city("syd", "Sydney", -33.8688f, 151.2093f)
    private lateinit var db: DatabaseHelper
    private val service = Robolectric.buildService(WeatherService::class.java)

    @Before
    fun setUp() {
        StandIn.start()
        // Sets the server's clock property to the present time in epoch seconds.
        System.setProperty("standin.now", (System.currentTimeMillis() / 1000).toString())
        // Must run before the service starts, so any work the service schedules runs inside the
        // scheduling call.
        syncWorkManager()
        db = freshDatabase()
        db.insertCity(sydney, true)
        // The cached 140 °F is what the notification shows before the worker runs, as the first
        // test asserts.
        db.insertCurrentConditions(sydney.key, currentForecast(140f))
    }

    @After
    fun clock() {
        System.clearProperty("standin.now")
        service.destroy()
    }

    @Test
    fun theWorkerRunPutsTheCityTemperatureInTheOngoingForegroundNotification() {
        val shown = shadowOf(service.create().get())
        assertTrue(WeatherService.isPlaying())
        assertTrue(shown.lastForegroundNotification.texts().contains("140°"))

        ServiceRequestWorker.scheduleJobNow()
        // The expected text uses the app's own convertTempt on the server's answer, so it follows
        // the unit setting; the notification text starts with it, then two spaces and the city
        // name.
        val served = convertTempt(context, currentConditions(-33.8688f, 151.2093f).temperature.imperial.value)!!
        awaitMain { shown.lastForegroundNotification.texts().startsWith("$served  Sydney") }
        // FLAG_ONGOING_EVENT keeps the notification from being dismissed by the user.
        assertTrue(shown.lastForegroundNotification.flags and Notification.FLAG_ONGOING_EVENT != 0)
    }

    private fun unlock(): List<View> {
        context.sendBroadcast(Intent(Intent.ACTION_USER_PRESENT))
        // Idling the main looper runs the receiver for the broadcast, so any popup has been added
        // before the views are read.
        shadowOf(Looper.getMainLooper()).idle()
        return Shadow.extract<ShadowWindowManagerImpl>(context.getSystemService(WindowManager::class.java)).views
    }

    @Test
    fun unlockingShowsThePopupWithTheCityHoursOnlyWhenTheSwitchIsOn() {
        val hours = hourForecast(-33.8688f, 151.2093f)!!
        db.insertForecastHours(sydney.key, hours)
        ShadowSettings.setCanDrawOverlays(true)
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        service.create()

        prefs.edit().putBoolean("unlocked_notification", false).commit()
        // With the switch off, an unlock adds no view.
        assertTrue(unlock().isEmpty())

        prefs.edit().putBoolean("unlocked_notification", true).commit()
        val popup = unlock().single()
        // Measuring and laying out at 1080 × 1920 makes the RecyclerView bind its rows; without
        // it, getChildAt(0) would be null.
        popup.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        popup.layout(0, 0, 1080, 1920)
        assertEquals("Sydney", popup.findViewById<TextView>(R.id.tv_pop_location).text)
        val list = popup.findViewById<RecyclerView>(R.id.rv_pop_hours)
        // The popup shows six hours out of the 240 stored.
        assertEquals(6, list.adapter!!.itemCount)
        assertEquals(convertTempt(context, hours[0].temperature.value), list.getChildAt(0).findViewById<TextView>(R.id.tvTemptForHours).text)
    }

    @Test
    fun aPopupClosedBeforeItsRefreshLandsStoresTheResultWithoutDrawingIt() {
        ShadowSettings.setCanDrawOverlays(true)
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("unlocked_notification", true).commit()
        service.create()
        val popup = unlock().single()
        val served = currentConditions(-33.8688f, 151.2093f).temperature.imperial.value
        val thread = Thread.currentThread()
        // The saved handler is put back in the finally block, so later code on this thread sees
        // the original.
        val handler = thread.uncaughtExceptionHandler
        val crashes = mutableListOf<Throwable>()
        thread.setUncaughtExceptionHandler { _, e -> crashes += e } // where a main-thread Rx callback's crash goes
        try {
            // Refresh is clicked and the popup closed at once, so the result arrives after its
            // views are gone; the wait below holds until the database has both the hours and the
            // served temperature.
            popup.findViewById<View>(R.id.iv_pop_refresh).performClick()
            popup.findViewById<View>(R.id.close).performClick()
            awaitMain { db.getForecastHours(sydney.key).isNotEmpty() && db.getCurrentForecastByCity(sydney.key)!!.temperature.imperial.value == served }
            // Idling again runs any main-thread callback still queued, so a crash from drawing
            // into the closed popup is caught before the handler is restored.
            shadowOf(Looper.getMainLooper()).idle()
        } finally {
            thread.uncaughtExceptionHandler = handler
        }
        // An empty list means the late result was stored without any callback throwing.
        assertEquals(emptyList<Throwable>(), crashes)
    }

    @Test
    fun unlockingWithoutTheOverlayPermissionOpensThePopupScreen() {
        ShadowSettings.setCanDrawOverlays(false)
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("unlocked_notification", true).commit()
        service.create()
        assertTrue(unlock().isEmpty())
        val started = shadowOf(service.get()).nextStartedActivity
        // Starting an activity from a service context requires FLAG_ACTIVITY_NEW_TASK.
        assertTrue(started.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        // The captured intent is replayed into a real activity to check that it opens on the same
        // city.
        val popup = Robolectric.buildActivity(ConditionPopupActivity::class.java, started).setup().get()
        assertEquals("Sydney", popup.findViewById<TextView>(R.id.tv_pop_location).text)

        // a refresh leaves the main thread free: the spinner shows until the hours arrive
        popup.findViewById<View>(R.id.iv_pop_refresh).performClick()
        val progress = popup.findViewById<View>(R.id.iv_pop_progress)
        // Read straight after the click, with no looper idle in between, so the spinner must
        // already be visible.
        assertEquals(View.VISIBLE, progress.visibility)
        val list = popup.findViewById<RecyclerView>(R.id.rv_pop_hours)
        awaitMain { list.adapter!!.itemCount == 6 }
    }
}
