/*
 * Refreshes the current city's stored daily rain alert from the network once its expiry time has
 * passed, then posts a custom-layout notification for it unless its overall type is 0. doWork
 * loads the city, its current forecast and the alert into nullable fields, and showNotification
 * reads them with `!!`, so it can only run after doWork has filled them. After posting, it also
 * requests a wallpaper update when the "update_wallpaper" preference is on and the update time is
 * AUTO.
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
import android.widget.RemoteViews

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.work.Worker
import androidx.work.WorkerParameters

import io.dailyweather.weather.forecast.R
import io.dailyweather.weather.forecast.core.City
import io.dailyweather.weather.forecast.core.CurrentForecast
import io.dailyweather.weather.forecast.core.RainAlert
import io.dailyweather.weather.forecast.helper.DatabaseHelper
import io.dailyweather.weather.forecast.utils.getUpdateTimeWallpaper
import io.dailyweather.weather.forecast.view.activity.HomeActivity
import io.dailyweather.weather.forecast.view.activity.UnitUpdateTime
import io.dailyweather.weather.forecast.view.work.workutil.requestApiUpdateWallpaper
import io.dailyweather.weather.forecast.view.work.workutil.requestRainAlertDayApi

import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

class NotificationRainAlertDayWorker(private var mContext: Context, workerParams: WorkerParameters) :
    Worker(mContext, workerParams) {
    private var TAG = "----->NotificationRainAlertDayWorker"
    private var db: DatabaseHelper? = null
    private var currentForecast: CurrentForecast? = null
    private var city: City? = null
    private var alert: RainAlert? = null
    /**
     * The lookups run in this order because the forecast and alert are keyed on `city.key`; a
     * missing current city throws a NullPointerException here.
     */
    override fun doWork(): Result {
        Log.e("weatherww", "alert worker")
        db = DatabaseHelper.getInstance(mContext)
        city = db!!.currentCity()
        currentForecast = db!!.getCurrentForecastByCity(city!!.key)
        alert = db!!.getRainAlert(city!!.key)
        // Seconds elapsed since the stored alert expired
        var expiredSeconds = 0
        // `expireTimeGmt` is a string holding epoch seconds; an empty string leaves
        // `expiredSeconds` at 0, so no refetch happens, and a non-numeric string makes `toInt`
        // throw.
        if (alert?.expireTimeGmt!!.isNotEmpty()) {
            // The subtraction is done in Long seconds before narrowing: now 1000 and expiry 900
            // give 100, so the alert is refetched.
            expiredSeconds = (System.currentTimeMillis() / 1000 - alert?.expireTimeGmt!!.toInt()).toInt()
        }
        // Only a strictly positive value triggers a fetch, so an alert expiring this very second
        // is kept as stored.
        if (expiredSeconds > 0) {
            alert =
                requestRainAlertDayApi(city!!.geoPosition!!.latitude, city!!.geoPosition!!.longitude)
            // Storing the fetched alert gives the next run its new expiry time to compare against.
            db!!.insertRainAlert(city!!.key, alert!!)
        }
        // The notification is shown whether or not a fetch happened, so an unexpired stored alert
        // is shown again on every run.
        showNotification()
        return Result.success()
    }

    private fun showNotification() {
        // An overall type of 0 skips both the notification and the wallpaper request further down.
        if (alert!!.overallType == 0) return
        Log.d(TAG, "showNotification")
        val phrase = alert!!.phrase
        val smallRemote =
            RemoteViews(mContext.packageName, R.layout.custom_notification_rain)
        // "hh:mm a" gives a 12-hour time with a day-period marker, in the city's IANA zone, so
        // 14:05 local city time becomes "02:05 PM".
        val dateFormat = SimpleDateFormat("hh:mm a")
        dateFormat.timeZone = TimeZone.getTimeZone(city!!.ianaTimeZone)
        val currentTime = dateFormat.format(Date())
        val textTitle =
            mContext.getString(R.string.app_name) + " " + mContext.getString(R.string.notification_in) + " " + city!!.localizedName
        smallRemote.setTextViewText(R.id.title, textTitle)
        smallRemote.setTextViewText(R.id.text, phrase)
        smallRemote.setTextViewText(R.id.time, " - $currentTime")
        // `toInt` truncates toward zero, so 21.7 shows as "21°" and -0.5 as "0°".
        smallRemote.setTextViewText(
            R.id.temp,
            currentForecast!!.temperature.metric.value.toInt().toString() + "°"
        )
        // The channel must exist before posting on Android O and later; re-creating an existing
        // channel id does not add a second channel.
        createNotificationChannel()
        val notificationIntent =
            PendingIntent.getActivity(
                mContext,
                city!!.key.hashCode(),
                Intent(mContext, HomeActivity::class.java),
                PendingIntent.FLAG_UPDATE_CURRENT
            )
        val textNotification =
            NotificationCompat.Builder(mContext, getNotificationChannelId())
                .setAutoCancel(true)
                .setContentTitle(mContext.getString(R.string.shortcut_long_label))
                .setContentText(alert!!.tersePhrase)
                .setContentIntent(notificationIntent)
                .setCustomContentView(smallRemote)
                .setColor(ContextCompat.getColor(mContext, R.color.colorYellow))
                .setSmallIcon(R.drawable.ic_twc_skycode_3)

        with(NotificationManagerCompat.from(mContext)) {
            // The notification id is the city key's hash, the same id the fifteen-minute worker
            // uses, so a newer notification for that city from either worker replaces the older
            // one.
            this.notify(city!!.key.hashCode(), textNotification.build())
        }
        Log.d(TAG, "showNotification")
        if (PreferenceManager.getDefaultSharedPreferences(mContext)
                .getBoolean("update_wallpaper", false)) {

            // Only the AUTO update-time setting triggers a wallpaper request; every other value
            // just logs.
            when (getUpdateTimeWallpaper(mContext)) {
                UnitUpdateTime.AUTO -> {
                    city?.let { requestApiUpdateWallpaper(mContext, it) }
                }
                else -> {
                    Log.d(TAG, "")
                }
            }
        }
    }


    private fun createNotificationChannel() {
        // Notification channels exist only from API 26; on older versions the builder's channel id
        // is ignored.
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
        // This id differs from the rain-alert channel id used by the fifteen-minute worker,
        // although both channels use the same title resource.
        return mContext.getString(R.string.notification_channel_id_alert)
    }

}
