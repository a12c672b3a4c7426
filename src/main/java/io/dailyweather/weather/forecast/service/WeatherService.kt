/*
 * onCreate registers a single receiver for both the worker's update broadcast and screen unlocks.
 * It then shows the cached conditions and asks for the worker to be scheduled. Every later refresh
 * arrives as a broadcast whose extras carry the city, its current conditions and an optional
 * longer text. Each refresh rebuilds the whole notification and calls startForeground again under
 * one fixed id, so it replaces the old one instead of adding another. onDestroy undoes the
 * receiver and any popup still on screen.
 */
package io.dailyweather.weather.forecast.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.Icon
import android.os.Build
import android.os.IBinder
import android.preference.PreferenceManager

import io.dailyweather.weather.forecast.R
import io.dailyweather.weather.forecast.core.City
import io.dailyweather.weather.forecast.core.CurrentForecast
import io.dailyweather.weather.forecast.helper.DatabaseHelper
import io.dailyweather.weather.forecast.icon.getIconMain
import io.dailyweather.weather.forecast.service.popup.WeatherConditionsPopup
import io.dailyweather.weather.forecast.task.worker.ServiceRequestWorker
import io.dailyweather.weather.forecast.utils.PermissionUtils
import io.dailyweather.weather.forecast.utils.convertTempt
import io.dailyweather.weather.forecast.utils.getTypeIconNotification
import io.dailyweather.weather.forecast.view.activity.ConditionPopupActivity
import io.dailyweather.weather.forecast.view.activity.WelcomeActivity

/**
 * The status-bar weather: keeps the current city's weather as the ongoing notification of this foreground service (its
 * small icon the temperature or the condition, as chosen in settings), renews it on each "UPDATE_SERVICE" broadcast of
 * ServiceRequestWorker, and when the screen is unlocked with unlocked_notification on shows WeatherConditionsPopup if
 * overlays are allowed, else ConditionPopupActivity.
 */
class WeatherService : Service() {

    companion object {
        private const val CHANNEL_ID = "weather_status_bar"
        /**
         * One fixed id, so each startForeground call replaces the notification in place. The same
         * number serves as the PendingIntent request code.
         */
        private const val NOTIFICATION_ID = 20813
        /**
         * Process-wide flag: true from onCreate until onDestroy, read through isPlaying.
         */
        private var playing = false

        @JvmStatic
        fun isPlaying(): Boolean = playing
    }

    /**
     * The overlay now on screen, kept so that a new unlock or onDestroy can remove it first.
     */
    private var popup: WeatherConditionsPopup? = null

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Any action other than unlock is taken as UPDATE_SERVICE. Such a broadcast must carry
            // CURRENT_CITY and CURRENT_FORECAST as serializable extras, or the casts fail.
            if (intent.action == Intent.ACTION_USER_PRESENT) showPopup()
            else showNotification(
                intent.getSerializableExtra("CURRENT_CITY") as City,
                intent.getSerializableExtra("CURRENT_FORECAST") as CurrentForecast,
                intent.getStringExtra("CURRENT_CONTENT")
            )
        }
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        playing = true
        val filter = IntentFilter("UPDATE_SERVICE").apply { addAction(Intent.ACTION_USER_PRESENT) }
        // From Android 13 a receiver must state whether it is exported. NOT_EXPORTED still
        // receives system broadcasts such as ACTION_USER_PRESENT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) registerReceiver(receiver, filter, RECEIVER_NOT_EXPORTED)
        else registerReceiver(receiver, filter)
        // Home starts the service when the current city has cached conditions, the current-location page right after a
        // fix: show those, if any, until the worker's next run.
        val db = DatabaseHelper.getInstance(this)
        // If there is no current city or no cached forecast for it, nothing is shown until the
        // first update broadcast.
        db.currentCity()?.let { city -> db.getCurrentForecastByCity(city.key)?.let { showNotification(city, it, null) } }
        // The worker sends the UPDATE_SERVICE broadcasts, so it must be scheduled for the
        // notification to change.
        ServiceRequestWorker.scheduleJobIfNeed(this)
    }

    /**
     * START_STICKY asks the system to recreate the service after it is killed. onCreate then shows
     * the cache again.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int = START_STICKY

    override fun onDestroy() {
        // The receiver must be unregistered before the service dies, and any overlay window
        // removed with it.
        unregisterReceiver(receiver)
        popup?.removeView()
        playing = false
        super.onDestroy()
    }

    private fun showNotification(city: City, forecast: CurrentForecast, content: String?) {
        val manager = getSystemService(NotificationManager::class.java)
        // Creating a channel whose id already exists keeps it and only updates its name, so doing
        // this on every refresh is harmless.
        manager.createNotificationChannel(
            NotificationChannel(CHANNEL_ID, getString(R.string.notification_channel_title_status_bar), NotificationManager.IMPORTANCE_LOW)
        )
        // The imperial value is passed in and convertTempt turns it into display text. The !!
        // assumes it returns one.
        val temperature = convertTempt(this, forecast.temperature.imperial.value)!!
        // Setting value 0 draws the temperature text as the icon; any other value uses the
        // condition's drawable.
        val icon = if (getTypeIconNotification() == 0) Icon.createWithBitmap(textBitmap(temperature))
        else Icon.createWithResource(this, getIconMain(forecast.weatherIcon))
        val open = PendingIntent.getActivity(
            this, NOTIFICATION_ID, Intent(this, WelcomeActivity::class.java), PendingIntent.FLAG_IMMUTABLE
        )
        val notification = Notification.Builder(this, CHANNEL_ID)
            .setSmallIcon(icon)
            .setOngoing(true)
            .setContentTitle("$temperature  ${city.localizedName}")
            .setContentText(forecast.weatherText)
            .setStyle(Notification.BigTextStyle().bigText(content ?: forecast.weatherText))
            .setContentIntent(open)
            .build()
        startForeground(NOTIFICATION_ID, notification)
    }

    /** The temperature drawn as a status-bar icon. */
    private fun textBitmap(text: String): Bitmap {
        // On a 64×64 bitmap, CENTER alignment makes x = 32, half the width, the middle of the
        // text. y = 44 is the baseline for the 34-px text.
        val bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE; textSize = 34f; textAlign = Paint.Align.CENTER }
        // Status-bar small icons are tinted by their alpha, so only the opaque white text pixels
        // show.
        Canvas(bitmap).drawText(text, 32f, 44f, paint)
        return bitmap
    }

    private fun showPopup() {
        // The preference defaults to false, so no popup appears until the user turns it on.
        if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("unlocked_notification", false)) return
        // Without overlay permission an activity is shown instead. NEW_TASK is needed to start an
        // activity from a service context.
        if (!PermissionUtils.canDrawOverlays(this)) return startActivity(Intent(this, ConditionPopupActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        // The old overlay is removed first, so repeated unlocks do not stack windows.
        popup?.removeView()
        popup = WeatherConditionsPopup(this, R.layout.activity_condition_weather).apply { init() }
    }
}
