/*
 * A WorkManager job that posts a rain-or-dry notification for the stored current city. doWork
 * first loads the city and its cached current forecast from the database into lateinit fields.
 * showNotification then queries the rain-alert API for the city's coordinates and fills a custom
 * layout. It makes sure the channel exists and posts under an ID derived from the city key.
 */
package io.dailyweather.weather.forecast.view.work.worker

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.work.Worker
import androidx.work.WorkerParameters
import io.dailyweather.weather.forecast.R
import io.dailyweather.weather.forecast.core.City
import io.dailyweather.weather.forecast.core.CurrentForecast
import io.dailyweather.weather.forecast.ext.networkAvaiable
import io.dailyweather.weather.forecast.helper.DatabaseHelper
import io.dailyweather.weather.forecast.view.activity.HomeActivity
import io.dailyweather.weather.forecast.view.work.workutil.requestRainAlertDayApi
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

class NotificationCurrentForecastWorker(context: Context, workerParams: WorkerParameters) :
    Worker(context, workerParams) {

    private lateinit var currentCity: City
    private lateinit var currentForecast: CurrentForecast

    private var mContext = context

    override fun doWork(): Result {
        // Must run before showNotification, which reads the lateinit fields this sets; a missing
        // city or forecast makes the !! throw.
        getData();
        showNotification();
        // Success is returned even when the notification was skipped for lack of network.
        return Result.success()
    }

    //获取数据
    private fun getData() {
        val dbHelper = DatabaseHelper.getInstance(mContext);
        val tempCity = dbHelper.currentCity()!!
        currentCity = tempCity;
        currentForecast = dbHelper.getCurrentForecastByCity(tempCity.key)!!
    }

    //更新通知栏信息
    private fun showNotification() {
        if (!networkAvaiable(mContext)) return;
        val alertResult = requestRainAlertDayApi(
            currentCity.geoPosition!!.latitude,
            currentCity.geoPosition!!.longitude
        )
        val content = alertResult.phrase;
        val view: RemoteViews
        // An overallType of 0 selects the dry layout, and any other value selects the rain layout.
        if (alertResult.overallType == 0) {
            //Dry
            view = RemoteViews(mContext.packageName, R.layout.custom_notification_dry);
        } else {
            //rain
            view = RemoteViews(mContext.packageName, R.layout.custom_notification_rain);
        }
        //当前时间
        val sdf = SimpleDateFormat("hh:mm a");
        // Shows the time in the city's zone on a 12-hour clock, e.g. "03:45 PM".
        sdf.timeZone = TimeZone.getTimeZone(currentCity.ianaTimeZone)
        val date: String = sdf.format(Date())
        //赋值
        view.setTextViewText(
            R.id.title,
            "${mContext.getString(R.string.app_name)} ${mContext.getString(R.string.notification_in)} ${currentCity.localizedName}"
        )
        view.setTextViewText(R.id.text, content)
        view.setTextViewText(R.id.time, " - $date")
        // toInt truncates toward zero: 23.7 shows as "23°" and -0.5 as "0°".
        view.setTextViewText(
            R.id.temp,
            "${currentForecast.temperature.metric.value.toInt()}°"
        )
        createNotificationChannel();
        // The request code is the same city-key hash as the notification ID. With
        // FLAG_UPDATE_CURRENT, a later run for the same city reuses and updates this
        // PendingIntent.
        val pIntent: PendingIntent = PendingIntent.getActivity(
            mContext,
            currentCity.key.hashCode(),
            Intent(mContext, HomeActivity::class.java),
            PendingIntent.FLAG_UPDATE_CURRENT
        )
        // The channel ID must match the one used in createNotificationChannel. The content text
        // acts as fallback where the custom view isn't shown.
        val notification = NotificationCompat.Builder(mContext, getNotificationChannelId())
            .setAutoCancel(true).setContentTitle(mContext.getString(R.string.shortcut_long_label))
            .setContentText(alertResult.tersePhrase).setContentIntent(pIntent)
            .setCustomContentView(view).setColor(ContextCompat.getColor(mContext, R.color.colorYellow))
            .setSmallIcon(R.drawable.ic_twc_skycode_3)
        // Reusing the city-key hash as the ID replaces the previous notification for that city
        // rather than adding another.
        NotificationManagerCompat.from(mContext).notify(currentCity.key.hashCode(), notification.build())
    }

    /**
     * 创建Notification渠道
     */
    private fun createNotificationChannel() {
        // Channels exist only from API 26; creating one with an existing ID does not duplicate it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notifyChannel = NotificationChannel(
                getNotificationChannelId(),
                getNotificationChannelTitle(),
                NotificationManager.IMPORTANCE_DEFAULT
            )
            val notificationManager: NotificationManager = mContext
                .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(notifyChannel)
        }
    }

    /**
     * 获取Notification渠道名称
     */
    private fun getNotificationChannelTitle(): String {
        return mContext.getString(R.string.notification_channel_title_current_location_forecast);
    }

    /**
     * 获取Notification渠道ID
     */
    private fun getNotificationChannelId(): String {
        return mContext.getString(R.string.notification_channel_id_current_forecast)
    }
}
