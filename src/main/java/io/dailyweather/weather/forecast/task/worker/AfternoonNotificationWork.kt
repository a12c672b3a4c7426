/*
 * Sends a daily weather notification for the stored current city at the configured afternoon time.
 * resetSchedule cancels all work tagged TAG before it enqueues a new periodic request, so repeated
 * calls leave a single schedule. The initial delay places the first run at the next afternoon
 * time, and the work repeats every day after that.
 */
package io.dailyweather.weather.forecast.task.worker

import android.content.Context
import androidx.work.Configuration
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import io.dailyweather.weather.forecast.App
import io.dailyweather.weather.forecast.helper.DatabaseHelper
import io.dailyweather.weather.forecast.utils.getAfternoonTime
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit

class AfternoonNotificationWork(appContext: Context, params: WorkerParameters) : BaseNotificationWork(appContext, params) {
    companion object {
        const val TAG = "AfternoonNotificationWork"
        private const val DAY_MILLISECONDS = (24 * 60 * 60 * 1000).toLong()

        /**
         * Returns the shared WorkManager, and initializes it with a default Configuration if
         * getInstance fails. If that also fails, it returns null and the caller's enqueue is
         * skipped.
         */
        private fun getWorkManager(context: Context): WorkManager? {
            var workManager: WorkManager? = null
            try {
                workManager = WorkManager.getInstance(App.appContext)
            } catch (t: Throwable) {
                workManager = null
            }
            if (workManager == null) {
                try {
                    WorkManager.initialize(context, Configuration.Builder().build())
                    workManager = WorkManager.getInstance(context)
                } catch (t: Throwable) {
                }
            }
            return workManager
        }

        fun resetSchedule(context: Context) {
            cancelJob()
            scheduleJob(context)
        }

        private fun scheduleJob(context: Context) {
            val calendar = Calendar.getInstance()
            calendar.time = Date()

            // Both times are minutes since midnight turned into milliseconds. An afternoon setting
            // of 15:30 is 55,800,000 ms, so at 10:00 (36,000,000 ms) the delay is 19,800,000 ms.
            // At 16:00 the delay becomes 84,600,000 ms, and at exactly 15:30 it is a full day.
            val afternoonTimeInMilliseconds: Long = (getAfternoonTime(context).hour * 60 + getAfternoonTime(context).minute) * 60 * 1000L
            val currentTimeInMilliseconds: Long = (calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE)) * 60 * 1000L

            // Time left until the configured afternoon time, rolling over to the next day if it has passed
            val initialDelay = if (currentTimeInMilliseconds < afternoonTimeInMilliseconds) {
                afternoonTimeInMilliseconds - currentTimeInMilliseconds
            } else {
                (DAY_MILLISECONDS + afternoonTimeInMilliseconds) - currentTimeInMilliseconds
            }

            val request = PeriodicWorkRequestBuilder<AfternoonNotificationWork>(1, TimeUnit.DAYS).setInitialDelay(initialDelay, TimeUnit.MILLISECONDS).addTag(TAG).build()
            getWorkManager(App.appContext)?.enqueue(request)
        }

        fun cancelJob() {
            WorkManager.getInstance(App.appContext).cancelAllWorkByTag(TAG)
        }
    }

    override fun doWork(): Result {
        // A stored current city is needed here: with none, the !! throws and the run ends before
        // any notification is sent.
        val city = DatabaseHelper.getInstance(App.appContext).currentCity()!!
        notifyWeatherOfCity(city, false)
        return Result.success()
    }
}
