/*
 * Scans the stored fifteen-minute precipitation entries for the current city and posts one "about
 * to rain" notification for the first entry with a positive rate, with a countdown in minutes to
 * that entry's valid time. doWork fills the lateinit fields, using `!!` so a missing city or
 * forecast throws, then checkTimePush walks the entries and sets `fifteenMinute` before calling
 * showNotification. As in the day worker, posting can also trigger a wallpaper update request when
 * the preference and the AUTO update time allow it.
 */
package io.dailyweather.weather.forecast.view.work.worker

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.preference.PreferenceManager
import android.util.Log

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.work.Worker
import androidx.work.WorkerParameters

import io.dailyweather.weather.forecast.R
import io.dailyweather.weather.forecast.core.City
import io.dailyweather.weather.forecast.core.CurrentForecast
import io.dailyweather.weather.forecast.core.FifteenMinute
import io.dailyweather.weather.forecast.helper.DatabaseHelper
import io.dailyweather.weather.forecast.utils.getUpdateTimeWallpaper
import io.dailyweather.weather.forecast.view.activity.HomeActivity
import io.dailyweather.weather.forecast.view.activity.UnitUpdateTime
import io.dailyweather.weather.forecast.view.work.workutil.requestApiUpdateWallpaper

class NotificationRainAlertFifteenWorker(val mContext: Context, workerParams: WorkerParameters) :
    Worker(mContext, workerParams) {
    private var TAG = "----->NotificationRainAlertFifteenWorker"
    lateinit var db: DatabaseHelper
    lateinit var city: City
    lateinit var currentForecast: CurrentForecast
    lateinit var fifteenMinute: FifteenMinute
    /**
     * Set to 1 once a notification has been posted. WorkManager builds a new worker instance for
     * each run, so this latch limits notifications within one run, not across runs.
     */
    var notifyLatch = 0
    override fun doWork(): Result {
        db = DatabaseHelper.getInstance(mContext)
        // These lateinit fields must be set before checkTimePush, which reads `city` and, through
        // showNotification, `fifteenMinute`.
        city = db.currentCity()!!
        currentForecast = db.getCurrentForecastByCity(city.key)!!
        checkTimePush()
        return Result.success()
    }

    private fun checkTimePush() {
        val fifteenMinutes = db.getFifteenMinutes(city.key)
        // The loop keeps iterating after the latch is set, but later entries are ignored, so the
        // order returned by `getFifteenMinutes` decides the pick: rates [0.0, 0.2, 0.5] select the
        // second entry. An empty list posts nothing.
        for (value in fifteenMinutes) {
            // The rate must be strictly positive; entries at 0.0 never notify.
            if (value.precipRate > 0.0f && notifyLatch == 0) {
                notifyLatch = 1;
                // Assigned before showNotification because both the message and getCountDown read
                // this field.
                fifteenMinute = value
                showNotification()
            }
        }
    }

    private fun showNotification() {
        Log.d(TAG, "showNotification")
        createNotificationChannel()
        val notificationIntent =
            PendingIntent.getActivity(
                mContext,
                city.key.hashCode(),
                Intent(mContext, HomeActivity::class.java),
                PendingIntent.FLAG_UPDATE_CURRENT
            )
        // The resource strings and the city name are joined with no separators added in code.
        val title =
            mContext.getString(R.string.warning) + city.localizedName + mContext.getString(R.string.is_about_to_rain)
        // The message is the entry's short phrase followed by the countdown text from
        // getCountDown.
        val message =
            fifteenMinute.phrase32Char.toString() + getCountDown()
        val mBuilder =
            NotificationCompat.Builder(mContext, getNotificationChannelId())
                .setAutoCancel(true)
                .setContentTitle(title)
                .setContentText(message)
                .setContentIntent(notificationIntent)
                .setColor(ContextCompat.getColor(mContext, R.color.colorYellow))
                .setSmallIcon(R.mipmap.ic_launcher)
                .setStyle(
                    NotificationCompat.BigTextStyle()
                        .bigText(message)
                        .setBigContentTitle(title)
                        .setSummaryText(city.localizedName)
                )

        with(NotificationManagerCompat.from(mContext)) {
            // The notification id is the city key's hash, shared with the day worker, so it
            // replaces any notification from that worker for the same city.
            this.notify(city.key.hashCode(), mBuilder.build())
        }
        Log.d(TAG, "showNotification")

        if (PreferenceManager.getDefaultSharedPreferences(mContext)
                .getBoolean("update_wallpaper", false)) {

            when (getUpdateTimeWallpaper(mContext)) {
                UnitUpdateTime.AUTO -> {
                    // Here `city` is lateinit and non-null, so it is passed directly.
                    requestApiUpdateWallpaper(mContext, city)
                }
                else -> {
                }
            }
        }
    }

    private fun createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                getNotificationChannelId(),
                getNotificationChannelTitle(),
                NotificationManager.IMPORTANCE_DEFAULT
            )
            val notificationManager =
                mContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)
        }
    }

    private fun getNotificationChannelTitle(): String {
        return mContext.getString(R.string.notification_channel_title_current_location_forecast)
    }

    private fun getNotificationChannelId(): String {
        // This resource differs from the day worker's channel id, so users can control the two
        // kinds of alert separately.
        return mContext.getString(R.string.notification_channel_id_rain_alert)
    }

    /**
     * Treats `fcstValid` as epoch seconds, and integer division by 60 truncates. For example, 600
     * seconds ahead gives 10, and the text reads will_occur + "10" + minutes. An entry 59 seconds
     * ahead gives 0, and one already past gives a negative value; both produce the is_happening
     * text.
     */
    private fun getCountDown(): String {
        val s = System.currentTimeMillis() / 1000
        var countDown = (fifteenMinute.fcstValid - s) / 60
        val stringBuilder = StringBuilder()
        if (countDown > 0) {
            stringBuilder.append(mContext.getString(R.string.will_occur))
                .append("$countDown")
                .append(mContext.getString(R.string.minutes))
        } else
            stringBuilder.append(mContext.getString(R.string.is_happening))

        return stringBuilder.toString()
    }

}
