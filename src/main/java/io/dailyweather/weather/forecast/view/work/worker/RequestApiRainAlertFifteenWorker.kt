/*
 * Runs a one-shot background job that refreshes the 15-minute precipitation forecast for the
 * current city and updates the rain-alert state. doWork first clears the fifteen-minute alert flag
 * if its stored expiry has passed. It then fetches rows with requestFifteenApi, stores them
 * through DatabaseHelper, reads them back and scans them for rain. On a rain row it saves the
 * flag, the row's position and its expiry in the settings helpers, then asks WorkRemoteManager to
 * enqueue the notification worker. Any exception is printed and the job still reports success.
 */
package io.dailyweather.weather.forecast.view.work.worker

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.util.Log

import androidx.core.app.NotificationCompat
import androidx.work.Worker
import androidx.work.WorkerParameters

import io.dailyweather.weather.forecast.R
import io.dailyweather.weather.forecast.helper.DatabaseHelper
import io.dailyweather.weather.forecast.utils.getExpireRainAlertFifteen
import io.dailyweather.weather.forecast.utils.getRainAlertCurrent
import io.dailyweather.weather.forecast.utils.setExpireRainAlertFifteen
import io.dailyweather.weather.forecast.utils.setPositionRainAlertFifteen
import io.dailyweather.weather.forecast.utils.setRainAlertFifteenCurrent
import io.dailyweather.weather.forecast.view.work.workremote.WorkRemoteManager
import io.dailyweather.weather.forecast.view.work.workutil.requestFifteenApi

class RequestApiRainAlertFifteenWorker(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {
    private var TAG = "RequestApiRainAlertFifteenWorker"
    /**
     * 30 minutes in milliseconds: 30 × 60 × 1000 = 1,800,000.
     */
    private val MINUTE_30: Long = 1800000
    private val MINUTE_15: Long = 900000
    val mContext = context
    /**
     * Holds the expiry in seconds, read at the start of each doWork.
     */
    var expireTime: Long? = null
    lateinit var db: DatabaseHelper

    override fun doWork(): Result {
        // Stored expiry is in seconds; clear the alert flag once it has passed
        expireTime = getExpireRainAlertFifteen(mContext)
        if (expireTime != null) {
            if (System.currentTimeMillis() / 1000 > expireTime!!) {
                setRainAlertFifteenCurrent(mContext, 0)
            }
        }
        Log.e("RequestApiRainAlert", "RequestApiRainAlertFifteenWorker")
        try {
            db = DatabaseHelper.getInstance(mContext)
            // The non-null assertions throw if there is no current city or it has no geoPosition,
            // and the catch below absorbs that.
            val city = db.currentCity()!!
            val listFifteen = requestFifteenApi(city.geoPosition!!.latitude, city.geoPosition!!.longitude)
            // The flag is reset only after a fetch that did not throw, so each scan starts with
            // the flag at 0.
            setRainAlertFifteenCurrent(mContext, 0)
            if (listFifteen.size > 0) {
                db.insertFifteenMinutes(city.key, listFifteen)
                // The scan uses the rows read back from the database under city.key, not
                // listFifteen.
                val dataFifteen = db.getFifteenMinutes(city.key)
                if (dataFifteen.size > 0) {
                    var position = 0
                    for (itemF in dataFifteen) {
                        // position is incremented before the check, so it is 1-based: rain in the
                        // third row stores 3.
                        position++
                        if (itemF.precipRate > 0) {
                            // Acts only while getRainAlertCurrent returns 0.
                            if (getRainAlertCurrent(mContext) == 0) {
                                setRainAlertFifteenCurrent(mContext, 1)
                                setPositionRainAlertFifteen(mContext, position)
                                setExpireRainAlertFifteen(mContext, itemF.expireTimeGmt.toLong())
                                Log.e("RequestApiRainAlert", "Time ${getTime(itemF.fcstValid)}")
                                WorkRemoteManager.getInstance().onePushNotificationRainAlertFifteen()
                            }
                        }
                    }

                }

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Success is returned even after a caught exception, so WorkManager does not retry this
        // run.
        return Result.success()
    }

    /**
     * Uses the fixed notification id 1, so each call replaces the previous one. The channel is
     * created only on API 26 and above.
     */
    private fun showNotification(task: String, desc: String) {
        val manager = applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val channelId = "task_channel"
        val channelName = "task_name"
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT))
        }
        val builder = NotificationCompat.Builder(applicationContext, channelId)
                .setContentTitle(task)
                .setContentText(desc)
                .setSmallIcon(R.mipmap.ic_launcher)
        manager.notify(1, builder.build())
    }

    // Delay in ms until 30 minutes before the forecast time (seconds), or 1s if it is less than 30 minutes away
    private fun getTime(fcstValidGmt: Long): Long {
        // The forecast time is converted from seconds to ms. For a forecast 45 minutes ahead,
        // 2,700,000 − 1,800,000 gives a delay of 900,000 ms.
        val timeWorker = fcstValidGmt * 1000
        var timeBefore = 1000L
        val currentTime = System.currentTimeMillis()
        if (timeWorker - currentTime < MINUTE_30) {
            timeBefore = 1000
        } else {
            timeBefore = timeWorker - (currentTime + MINUTE_30)
        }
        return timeBefore
    }

    override fun onStopped() {
        super.onStopped()
    }
}
