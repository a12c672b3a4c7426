/*
 * Runs a one-time background job that, once the network is connected, loads the current city from
 * DatabaseHelper and passes it to the inherited notifyWeatherOfCity with false. The companion
 * enqueues that job under one unique name and cancels it by tag, and resetSchedule does both in
 * turn. Scheduling goes through getWorkManager, which initializes WorkManager itself when
 * getInstance throws.
 */
package io.dailyweather.weather.forecast.task.worker

import android.content.Context

import androidx.work.Configuration
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters

import io.dailyweather.weather.forecast.App
import io.dailyweather.weather.forecast.helper.DatabaseHelper

class NotificationDailyWork(appContext: Context, workerParams: WorkerParameters) :
    BaseNotificationWork(appContext, workerParams) {

    override fun doWork(): Result {
        // If currentCity() returns null, the !! throws a NullPointerException, so the work ends in
        // an exception and never reaches success.
        val city = DatabaseHelper.getInstance(App.appContext).currentCity()!!
        notifyWeatherOfCity(city, false)
        return Result.success()
    }

    companion object {
        const val TAG = "MorningNotificationWork"

        fun resetSchedule() {
            cancelJob()
            scheduleJob()
        }

        fun scheduleJob() {
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()

            val task = OneTimeWorkRequest.Builder(
                NotificationDailyWork::class.java
            )
                .setConstraints(constraints)
                .addTag(TAG)
                .build()
            // No initial delay is set, so the job runs as soon as the network constraint holds.
            // REPLACE first cancels any pending or running work under this unique name. If
            // getWorkManager returns null, nothing is enqueued.
            getWorkManager(App.appContext)?.enqueueUniqueWork(
                "WORK_DAILY_REQUEST_NOW",
                ExistingWorkPolicy.REPLACE,
                task
            )
        }

        fun cancelJob() {
            WorkManager.getInstance(App.appContext).cancelAllWorkByTag(TAG)
        }

        private fun getWorkManager(context: Context): WorkManager? {
            var workManager: WorkManager? = try {
                //throws "IllegalStateException: WorkManager is not initialized properly..."
                WorkManager.getInstance(App.appContext)
            } catch (e: Throwable) {
                null
            }

            // Falls back to initializing WorkManager with a default Configuration. Any failure
            // there is swallowed, and null is returned.
            if (workManager == null) {
                try {
                    WorkManager.initialize(context, Configuration.Builder().build())
                    workManager = WorkManager.getInstance(context)
                } catch (ignore: Throwable) {
                }
            }
            return workManager
        }
    }
}
