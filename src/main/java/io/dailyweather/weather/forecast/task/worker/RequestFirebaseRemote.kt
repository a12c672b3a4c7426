/*
 * Keeps a daily chain of one-time jobs going. scheduleWork computes the delay until the next
 * occurrence of an "HH:mm" time and enqueues a tagged, network-constrained request with that
 * delay. When the job runs, doWork triggers NotificationDailyWork at once and then calls
 * resetSchedule with the time stored under "current_time" (default "06:00"). resetSchedule cancels
 * every job with this tag and enqueues the next one. Because enqueue is not unique, callers avoid
 * duplicate chains either through scheduleJobIfNeed, which checks hasJobRunning, or through
 * resetSchedule.
 */
package io.dailyweather.weather.forecast.task.worker

import android.content.Context
import android.util.Log

import androidx.work.Configuration
import androidx.work.Constraints
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters

import io.dailyweather.weather.forecast.App

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit

class RequestFirebaseRemote(appContext: Context, workerParams: WorkerParameters) :
    Worker(appContext, workerParams) {

    override fun doWork(): Result {
        Log.e("RequestFirebaseWork", "doWork")
        NotificationDailyWork.resetSchedule()
        // If getString returns null, let skips the call and no next run is scheduled, which ends
        // the chain.
        App.dataStore.getString("current_time","06:00")?.let { resetSchedule(it) }
        return Result.success()
    }

    companion object {
        const val TAG = "RequestFirebaseWork"
        /**
         * Blocks the calling thread on get() until WorkManager answers. On ExecutionException or
         * InterruptedException it logs the error and returns false. Only RUNNING or ENQUEUED jobs
         * count, so a BLOCKED or finished job does not.
         */
        fun hasJobRunning():Boolean {
            var hasJob = false
            val statuses= WorkManager.getInstance(App.appContext).getWorkInfosByTag(TAG)
            try {
                val workInfoList = statuses.get()
                for (workInfo in workInfoList) {
                    val state = workInfo.state
                    if (state == WorkInfo.State.RUNNING || state == WorkInfo.State.ENQUEUED) {
                        hasJob = true
                    }
                }
            } catch (e: ExecutionException) {
                e.printStackTrace()
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
            return hasJob
        }
        fun scheduleJobIfNeed(timeSet: String) {
            if (!hasJobRunning()) {
                scheduleWork(timeSet)
            }
        }
        fun resetSchedule(timeSet:String) {
            Log.e("RequestFirebaseWork", "resetSchedule")
            cancelJob()
            scheduleWork(timeSet)
        }
        fun scheduleWork(timeSet: String){
            Log.e("RequestFirebaseWork", "scheduleWork")
            // parse throws a ParseException if timeSet does not match HH:mm. The hour and minute
            // are read from the parsed Date in the default time zone.
            val sdf = SimpleDateFormat("HH:mm")
            val date = sdf.parse(timeSet)
            val hour = date.hours
            val minute = date.minutes
            val now = Calendar.getInstance()
            val scheduled = Calendar.getInstance()
            scheduled.set(Calendar.HOUR_OF_DAY, hour)
            scheduled.set(Calendar.MINUTE, minute)
            scheduled.set(Calendar.SECOND, 0) //Lấy vào giây 0
            // Example: at 07:30 with "06:00", today's 06:00:00 has already passed, so the target
            // moves to tomorrow at 06:00 and the delay is about 22.5 hours. With "09:15" the
            // target stays today and the delay is about 1 h 45 min.
            if (scheduled.before(now)) {
                // nếu thời gian bạn chọn nhỏ hơn giờ hiện tại thì cộng thêm 1 ngày để sử lý cài đặt vào ngày sau
                scheduled.add(Calendar.HOUR_OF_DAY, 24)
                Log.e("RequestFirebaseWork","Cộng thêm ngày")
            }else {
                Log.e("RequestFirebaseWork","Today")
            }
            val timeDelay = scheduled.timeInMillis - now.timeInMillis

            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()

            val task = OneTimeWorkRequest.Builder(
                RequestFirebaseRemote::class.java
            )
                .setConstraints(constraints)
                .setInitialDelay(timeDelay, TimeUnit.MILLISECONDS)
                .addTag(TAG)
                .build()

            // A plain enqueue adds a new request alongside any existing ones with this tag. If
            // getWorkManager returns null, nothing is scheduled.
            getWorkManager(App.appContext)?.enqueue(task)
        }

        fun cancelJob() {
            Log.e("RequestFirebaseWork", "cancelJob")
            WorkManager.getInstance(App.appContext).cancelAllWorkByTag(TAG)
        }

        private fun getWorkManager(context: Context): WorkManager? {
            var workManager: WorkManager? = try {
                //throws "IllegalStateException: WorkManager is not initialized properly..."
                WorkManager.getInstance(App.appContext)
            } catch (e: Throwable) {
                null
            }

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
