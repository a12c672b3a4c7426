/*
 * Fetches the daily rain alert for the current city's position and replaces the stored alert only
 * when the new one has a non-empty `precipDay` and a different terse phrase. Once the new alert is
 * stored, and only if its overall type is not 0, it asks WorkRemoteManager for a one-off day-alert
 * notification run.
 */
package io.dailyweather.weather.forecast.view.work.worker

import android.content.Context

import androidx.work.Worker
import androidx.work.WorkerParameters

import io.dailyweather.weather.forecast.core.Alert
import io.dailyweather.weather.forecast.core.City
import io.dailyweather.weather.forecast.helper.DatabaseHelper
import io.dailyweather.weather.forecast.utils.getExpireAlert
import io.dailyweather.weather.forecast.view.work.workremote.WorkRemoteManager
import io.dailyweather.weather.forecast.view.work.workutil.requestRainAlertDayApi

class RequestApiRainAlertDayWorker(private var mContext: Context, workerParams: WorkerParameters) :
    Worker(mContext, workerParams) {
    private var TAG = "RequestApiRainAlertDayWorker"
    private var db: DatabaseHelper? = null
    private var city: City? = null
    private var expireTime: Long? = null
    private var alert: Alert? = null

    override fun doWork(): Result {
        expireTime = getExpireAlert(mContext)
        // Any failure, such as a missing city, missing position or network error, is printed and the
        // run still reports success.
        try {
            db = DatabaseHelper.getInstance(mContext)
            city = db!!.currentCity()
            val alert =
                requestRainAlertDayApi(city!!.geoPosition!!.latitude, city!!.geoPosition!!.longitude)
            val alertItem = db!!.getRainAlert(city!!.key)
            // Comparing terse phrases keeps an unchanged alert from being stored or pushed again,
            // and an empty `precipDay` skips both steps.
            if (alert.precipDay != "" && alert.tersePhrase != alertItem.tersePhrase) {
                db!!.insertRainAlert(city!!.key, alert)
                // The push is requested only after the insert, so the notification run finds the
                // new alert in the database.
                if (alert.overallType != 0) WorkRemoteManager.getInstance().onePushNotificationRainAlertDay()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return Result.success()
    }

    /**
     * Returns the milliseconds left until `expireTime`, or 1000 once that time has passed. An
     * expiry 5000 ms ahead returns 5000, and one 10 ms in the past returns 1000.
     */
    private fun getCountDownExpireTime(expireTime: Long): Long {
        val diff = expireTime - System.currentTimeMillis()
        return if (diff <= 0)
            1000
        else diff
    }
}
