/*
 * Enqueues the app's one-time background jobs through WorkManager from one shared instance. Each
 * method builds a OneTimeWorkRequest for one worker class and tags it with a fixed name. It then
 * cancels all work carrying that tag and enqueues the new request as unique work under the same
 * name with REPLACE. As a result, at most one job per name stays pending. The no-argument
 * WorkManager.getInstance() needs WorkManager to be initialised already.
 */
package io.dailyweather.weather.forecast.view.work.workremote

import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager

import io.dailyweather.weather.forecast.view.work.worker.NotificationCurrentForecastWorker
import io.dailyweather.weather.forecast.view.work.worker.NotificationRainAlertDayWorker
import io.dailyweather.weather.forecast.view.work.worker.NotificationRainAlertFifteenWorker
import io.dailyweather.weather.forecast.view.work.worker.RequestApiRainAlertDayWorker
import io.dailyweather.weather.forecast.view.work.worker.RequestApiRainAlertFifteenWorker

class WorkRemoteManager {

    companion object {
        /**
         * Created eagerly when the companion object loads, and shared by every caller of
         * getInstance.
         */
        private val instance = WorkRemoteManager()
        fun getInstance(): WorkRemoteManager {
            return instance
        }
    }

    /**
     * Each string is both the tag and the unique work name. Renaming one leaves work already
     * enqueued under the old name untouched.
     */
    private val pushRainAlertFifteen = "WORK_PUSH_RAIN_ALERT_FIFTEEN"
    private val pushRainAlertDay = "WORK_PUSH_RAIN_ALERT_DAY"
    private val pushCurrentForecast = "WORK_PUSH_CURRENT_FORECAST"
    private val requestApiRainAlertFifteen = "WORK_REQUEST_API_RAIN_ALERT_FIFTEEN"
    private val requestApiRainAlertDay = "WORK_REQUEST_API_RAIN_ALERT_DAY"

    fun oneWorkRequestApiRainAlertFifteen() {
        val request = OneTimeWorkRequest.Builder(RequestApiRainAlertFifteenWorker::class.java)
                .addTag(requestApiRainAlertFifteen).build()
        val workManager = WorkManager.getInstance()
        // Cancelling by tag also stops tagged work that was not enqueued under this unique name.
        // REPLACE then swaps out any remaining chain with that name.
        workManager.cancelAllWorkByTag(requestApiRainAlertFifteen)
        workManager.enqueueUniqueWork(requestApiRainAlertFifteen, ExistingWorkPolicy.REPLACE, request)
    }

    fun oneWorkRequestApiRainAlertDay() {
        val request = OneTimeWorkRequest.Builder(RequestApiRainAlertDayWorker::class.java)
                .addTag(requestApiRainAlertDay).build()
        val workManager = WorkManager.getInstance()
        workManager.cancelAllWorkByTag(requestApiRainAlertDay)
        workManager.enqueueUniqueWork(requestApiRainAlertDay, ExistingWorkPolicy.REPLACE, request)
    }

    fun onePushNotificationRainAlertDay() {
        val request = OneTimeWorkRequest.Builder(NotificationRainAlertDayWorker::class.java)
                .addTag(pushRainAlertDay).build()
        val workManager = WorkManager.getInstance()
        workManager.cancelAllWorkByTag(pushRainAlertDay)
        workManager.enqueueUniqueWork(pushRainAlertDay, ExistingWorkPolicy.REPLACE, request)
    }

    /**
     * Called by RequestApiRainAlertFifteenWorker when it finds a rain row. Repeated calls replace
     * the pending job, so only the latest one runs.
     */
    fun onePushNotificationRainAlertFifteen() {
        val request = OneTimeWorkRequest.Builder(NotificationRainAlertFifteenWorker::class.java)
                .addTag(pushRainAlertFifteen).build()
        val workManager = WorkManager.getInstance()
        workManager.cancelAllWorkByTag(pushRainAlertFifteen)
        workManager.enqueueUniqueWork(pushRainAlertFifteen, ExistingWorkPolicy.REPLACE, request)
    }

    fun onePushNotificationCurrentForecast() {
        val request = OneTimeWorkRequest.Builder(NotificationCurrentForecastWorker::class.java)
                .addTag(pushCurrentForecast).build()
        val workManager = WorkManager.getInstance()
        workManager.cancelAllWorkByTag(pushCurrentForecast)
        workManager.enqueueUniqueWork(pushCurrentForecast, ExistingWorkPolicy.REPLACE, request)
    }


}
