/*
 * Tests the wallpaper worker, started from the settings button or from its own schedule: it
 * fetches the stored city's current conditions, requests a picture and passes it to
 * WallpaperManager. A custom shadow captures that picture. setUp seeds Paris, clears the captured
 * bitmap and satisfies the network and battery constraints before calling syncWorkManager. The
 * shared assertion compares the JSON the worker logged with the service's own observation,
 * downloads the logged image URL again, and compares it pixel for pixel with the picture that was
 * set. The scheduling tests inspect the unique work "WORK_WALLPAPER_REQUEST_NOW" for its state and
 * its next delay.
 */
package io.dailyweather.weather.forecast.task.worker

import android.app.WallpaperManager
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.BatteryManager
import android.os.Looper
import android.preference.PreferenceManager
import android.widget.Button
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import io.dailyweather.weather.forecast.App
import io.dailyweather.weather.forecast.R
import io.dailyweather.weather.forecast.StandIn
import io.dailyweather.weather.forecast.awaitMain
import io.dailyweather.weather.forecast.city
import io.dailyweather.weather.forecast.core.api.WeatherChannelApi
import io.dailyweather.weather.forecast.core.serviceUrl
import io.dailyweather.weather.forecast.ext.screenWidth
import io.dailyweather.weather.forecast.freshDatabase
import io.dailyweather.weather.forecast.syncWorkManager
import io.dailyweather.weather.forecast.utils.setUpdateTimeWallpaper
import io.dailyweather.weather.forecast.view.activity.UnitUpdateTime
import io.dailyweather.weather.forecast.view.activity.WeatherPreferenceActivity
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
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.Resetter
import org.json.JSONObject
import java.io.InputStream
import java.net.URL
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Robolectric 4.18.1's own WallpaperManager shadow names a class that only SDK 36 has, so on SDK 35 it fails to load;
 * this one keeps the picture a stream sets, as that one does.
 */
@Implements(WallpaperManager::class)
class ShadowWallpaper {
    /**
     * Replaces only the four-argument setStream; other ways of setting a wallpaper are not
     * captured.
     */
    @Implementation
    protected fun setStream(data: InputStream, visibleCropHint: Rect?, allowBackup: Boolean, which: Int): Int {
        // decodeStream consumes the whole stream and yields null for undecodable data, in which
        // case wallpaper() reports nothing set.
        shown = BitmapFactory.decodeStream(data)
        // A fixed id of 1 goes back to the caller for every stream.
        return 1
    }

    companion object {
        /**
         * Held in the companion, so the test reads one captured picture shared by every
         * WallpaperManager instance.
         */
        var shown: Bitmap? = null

        /**
         * Robolectric calls this between tests; setUp also calls it directly, so each test starts
         * with no picture.
         */
        @Resetter
        @JvmStatic
        fun reset() {
            shown = null
        }
    }
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [ShadowWallpaper::class])
class WallpaperUpdateWorkerTest {
    private val context: App get() = ApplicationProvider.getApplicationContext()
    /**
     * The coordinates must match the "48.857,2.351" string the assertion sends to the service.
     */
    private val paris = city("k1", "Paris", 48.857f, 2.351f)

    @Before
    fun setUp() {
        StandIn.start()
        // The city is stored before WorkManager is set up, so any run that starts sees it.
        freshDatabase().insertCity(paris, true)
        ShadowWallpaper.reset()
        // a validated network and a full battery, as the worker's constraints ask
        val network = context.getSystemService(ConnectivityManager::class.java)
        shadowOf(network).setNetworkCapabilities(network.activeNetwork, ShadowNetworkCapabilities.newInstance()
            .also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) })
        // A sticky broadcast stays available to receivers registered later; level 100 of scale 100
        // is a 100% charge.
        context.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 100)
            .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_FULL))
        // Called last, after the constraint conditions are in place.
        syncWorkManager()
    }

    private fun wallpaper(): Bitmap? = ShadowWallpaper.shown

    /** The worker asks for the conditions the service reports and sets the picture the wallpaper service serves. */
    private fun assertTheWallpaperOfTheCityConditions() {
        // Asks the service directly with the same position, device language and unit code "e", to
        // get the observation the worker should have used; !! fails the test on an empty body.
        val now = WeatherChannelApi.getInstance().currentWeather("48.857,2.351", Locale.getDefault().language, "e")
            .execute().body()!!.getAsJsonObject("v3-wx-observations-current")
        val logged = ShadowLog.getLogsForTag(WallpaperUpdateWorker.TAG).map { it.msg }
        // The last log line that starts with "{" is taken as the worker's request JSON, so when
        // there are several runs the latest one counts.
        val asked = JSONObject(logged.last { it.startsWith("{") })
        assertEquals(now.get("iconCode").asInt, asked.getInt("iconCode"))
        assertEquals(now.get("dayOrNight").asString, asked.getString("dayOrNight"))
        // The text after "?i=" in the last "URL=" log line is the image request parameter; it is
        // replayed against serviceUrl("") to fetch the same picture again.
        val request = logged.last { it.startsWith("URL=") }.substringAfter("?i=")
        val served = URL(serviceUrl("") + "rest/weather/v1/?i=$request").openStream().use { BitmapFactory.decodeStream(it) }
        val shown = wallpaper()!!
        // The picture is expected at the device's screen width.
        assertEquals(screenWidth(context), shown.width)
        // sameAs compares size, configuration and every pixel.
        assertTrue(served.sameAs(shown))
    }

    @Test
    fun theSettingsButtonSetsTheWallpaperDrawnForTheCityConditionsAndComesBack() {
        val settings = Robolectric.buildActivity(WeatherPreferenceActivity::class.java).setup().get()
        val button = settings.findViewById<Button>(R.id.btnUpdateWallpaper)
        // The click starts the work; the label and enabled state switch at once, before it
        // finishes.
        button.performClick()
        assertEquals(settings.getString(R.string.processing), button.text.toString())
        assertFalse(button.isEnabled)

        // The button is enabled again only when the work is done, so the wallpaper checks below
        // run after it completes.
        awaitMain { button.isEnabled }
        assertEquals(settings.getString(R.string.settings_update_wallpaper_now), button.text.toString())
        assertTheWallpaperOfTheCityConditions()
    }

    @Test
    fun aScheduledRunSetsTheWallpaperAndArmsTheNextAfterTheChosenInterval() {
        // commit() writes synchronously, so the worker sees the switch turned on when it runs.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("update_wallpaper", true).commit()
        setUpdateTimeWallpaper(context, UnitUpdateTime._12h)
        WallpaperUpdateWorker.resetSchedule()
        // Idling the main looper lets the scheduled run execute before the assertions.
        shadowOf(Looper.getMainLooper()).idle()
        assertTheWallpaperOfTheCityConditions()
        val next = WorkManager.getInstance(context).getWorkInfosForUniqueWork("WORK_WALLPAPER_REQUEST_NOW").get()
            .single { it.state == WorkInfo.State.ENQUEUED }
        val spec = WorkManagerImpl.getInstance(context).workDatabase.workSpecDao().getWorkSpec(next.id.toString())
        // 12 hours is 43,200,000 ms, taken from the interval stored at setUpdateTimeWallpaper.
        assertEquals(TimeUnit.HOURS.toMillis(12), spec.initialDelay)
    }

    @Test
    fun aRunBeforeAnyCityIsStoredSetsNothingAndStillArmsTheNext() {
        // Dropping the database file and recreating it leaves no city for the worker to read.
        context.deleteDatabase("weathers.db")
        freshDatabase()
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("update_wallpaper", true).commit()
        WallpaperUpdateWorker.resetSchedule()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(wallpaper())
        val runs = WorkManager.getInstance(context).getWorkInfosForUniqueWork("WORK_WALLPAPER_REQUEST_NOW").get()
        // Exactly one entry, ENQUEUED: the run set nothing but still queued its successor.
        assertEquals(listOf(WorkInfo.State.ENQUEUED), runs.map { it.state })
    }

    @Test
    fun whenTheWeatherChangesIsNotARunInterval() {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("update_wallpaper", true).commit()
        // AUTO is stored as the interval, and a run with it ends FAILED with no successor queued
        // and nothing set.
        setUpdateTimeWallpaper(context, UnitUpdateTime.AUTO)
        WallpaperUpdateWorker.resetSchedule()
        shadowOf(Looper.getMainLooper()).idle()
        val runs = WorkManager.getInstance(context).getWorkInfosForUniqueWork("WORK_WALLPAPER_REQUEST_NOW").get()
        assertEquals(listOf(WorkInfo.State.FAILED), runs.map { it.state })
        assertNull(wallpaper())
    }
}
