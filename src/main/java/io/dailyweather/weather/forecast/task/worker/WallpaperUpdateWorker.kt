/*
 * Keeps the device wallpaper matched to the weather by running as a WorkManager job that
 * reschedules itself. doWork checks the "update_wallpaper" preference and the chosen interval,
 * asks for a wallpaper update for the stored current city when that city has a position, then
 * queues the next run with a delay of 6, 12 or 24 hours. The companion object holds the scheduling
 * helpers. Every request carries the TAG and goes under one unique work name, so a new request
 * replaces whichever one is pending. updateWallpaper turns weather values into an encrypted query
 * and sets the wallpaper from the response stream.
 */
package io.dailyweather.weather.forecast.task.worker

import android.app.WallpaperManager
import android.content.Context
import android.location.Location
import android.preference.PreferenceManager
import android.util.Log
import androidx.work.Configuration
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import io.dailyweather.weather.forecast.App
import io.dailyweather.weather.forecast.core.searchByGeocodeWeatherChanelApi
import io.dailyweather.weather.forecast.core.EncryptionUtils
import io.dailyweather.weather.forecast.core.serviceUrl
import io.dailyweather.weather.forecast.ext.screenWidth
import io.dailyweather.weather.forecast.helper.DatabaseHelper
import io.dailyweather.weather.forecast.utils.getUpdateTimeWallpaper
import io.dailyweather.weather.forecast.view.activity.UnitUpdateTime
import io.dailyweather.weather.forecast.view.work.workutil.requestApiUpdateWallpaper
import java.io.IOException
import java.io.InputStream
import java.net.URL
import java.net.URLEncoder
import java.util.Random
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit
import org.json.JSONException
import org.json.JSONObject

class WallpaperUpdateWorker(appContext: Context, workerParams: WorkerParameters) : Worker(appContext, workerParams) {

    /**
     * True only when Google Play services reports SUCCESS for the application context; any other
     * status code gives false.
     */
    private fun isPlayServicesAvailable(): Boolean {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(App.appContext) == ConnectionResult.SUCCESS
    }

    /**
     * Sends the position as "latitude,longitude" to the geocode search. On success it writes the
     * found city as current only when none is stored or its key differs, so the same city is not
     * written again. Errors are only printed.
     */
    private fun loadCityByLocation(context: Context, location: Location) {
        searchByGeocodeWeatherChanelApi("${location.latitude},${location.longitude}", {
            val helper = DatabaseHelper.getInstance(context)
            val current = helper.currentCity()
            if (current == null || it.key != current.key) {
                helper.updateCurrentCity(it)
            }
        }, { it.printStackTrace() })
    }

    /**
     * With the preference off, the job returns success without queuing another run, so the chain
     * of runs stops until something schedules it again. An interval other than 6, 12 or 24 hours
     * returns failure, also without queuing another run.
     */
    override fun doWork(): Result {
        Log.d(TAG, "doWork")
        if (PreferenceManager.getDefaultSharedPreferences(App.appContext).getBoolean("update_wallpaper", false)) {
            when (getUpdateTimeWallpaper(App.appContext)) {
                UnitUpdateTime._6h, UnitUpdateTime._12h, UnitUpdateTime._24h -> if (PreferenceManager.getDefaultSharedPreferences(App.appContext).getBoolean("update_wallpaper", false)) {
                    // With no current city stored yet, or one with no position, this run sets
                    // nothing and the next run is still queued below.
                    val city = DatabaseHelper.getInstance(App.appContext).currentCity()
                    // The current city must have a position
                    if (city?.geoPosition != null) {
                        requestApiUpdateWallpaper(App.appContext, city)
                    }

                    // Queuing the next delayed run here keeps the chain going, even when no update
                    // was requested on this run.
                    scheduleJob(App.appContext)
                }
                else -> return Result.failure()
            }
        }
        return Result.success()
    }

    companion object {
    /**
     * Builds a JSON object from the four values and adds action, type and the screen width "w". It
     * then opens the service URL and hands the response stream to WallpaperManager. Any exception
     * is caught and printed, so callers never see a failure.
     */
    fun updateWallpaper(dayOfWeek: String, dayOrNight: String, codeIcon: Int, currentTimeLocal: String) {
        try {
            val jsonString = ("{" +
                    "\"dayOfWeek\":" + "\"" + dayOfWeek + "\"," +
                    "\"dayOrNight\":" + "\"" + dayOrNight + "\"," +
                    "\"iconCode\":" + codeIcon + "," +
                    "\"currentTimeLocal\":" + "\"" + currentTimeLocal + "\"" + "}")
            Log.d(TAG, jsonString)
            var ist: InputStream? = null
            Random().nextInt(46)
            try {
                val jsonObj = JSONObject(jsonString)

                jsonObj.put("action","wallpaper")
                jsonObj.put("type","random")
                jsonObj.put("w","${screenWidth(App.appContext)}")
                // The JSON text is URL-encoded before encryption, and the encrypted text is
                // URL-encoded again so that it can go into the "i" query parameter.
                val strEncrypted =EncryptionUtils().encrypt(URLEncoder.encode(jsonObj.toString()))
                val encryData = URLEncoder.encode(strEncrypted)
                ist = URL(serviceUrl("https://api.forecast-service.example/") + "rest/weather/v1/?i=$encryData").openStream()
                Log.d(TAG, "URL= https://api.forecast-service.example/rest/weather/v1/?i=$encryData")
            } catch (e: IOException) {
                e.printStackTrace()
                // If opening the connection fails, the method returns here and the current
                // wallpaper stays as it is.
                return
            } catch (e: JSONException) {
                e.printStackTrace()
            } catch (e1: Exception) {
                e1.printStackTrace()
            }

            val wpm = WallpaperManager.getInstance(App.appContext)
            try {
                wpm.setStream(ist)
            } catch (e: IOException) {
                e.printStackTrace()
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

        const val TAG = "WallpaperUpdateWorker"
        /**
         * 21600000 ms is six hours, so HOURS_12 is 43200000 ms and HOURS_24 is 86400000 ms. These
         * are the initial delays used by scheduleJob.
         */
        private const val HOURS_6 = (21600000).toLong()
        private const val HOURS_12 = (2 * HOURS_6)
        private const val HOURS_24 = (4 * HOURS_6)

        /**
         * Returns true as soon as any work with TAG is RUNNING or ENQUEUED, thanks to the break.
         * An empty list, or a query that fails with ExecutionException or InterruptedException,
         * gives false.
         */
        fun hasJobRunning(): Boolean {
            // check update running or scheduled
            try {
                var hasTask = false
                val workInfo = WorkManager.getInstance(App.appContext).getWorkInfosByTag(TAG)
                // get() blocks the calling thread until WorkManager answers the query.
                val workInfoList: List<WorkInfo> = workInfo.get()
                for (info in workInfoList) {
                    if (info.state == WorkInfo.State.RUNNING || info.state == WorkInfo.State.ENQUEUED) {
                        hasTask = true
                        break
                    } else {
                        hasTask = false
                        continue
                    }
                }
                return hasTask
            } catch (e: ExecutionException) {
                e.printStackTrace()
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }

            return false

        }

        /**
         * Starts a delayed chain only when none is already running or queued, so calling it again
         * does not push back a pending run.
         */
        fun scheduleJobIfNeed(context: Context) {
            if (!hasJobRunning()) {
                scheduleJob(context)
            }
        }

        /**
         * Cancels everything tagged TAG, then queues an immediate run, which reschedules itself
         * from doWork.
         */
        fun resetSchedule() {
            cancelJob()
            scheduleJobNow()
        }

        /**
         * Tries the default instance first. If that throws, it initializes WorkManager with a
         * default Configuration and fetches the instance again. If both attempts throw, it returns
         * null, and callers using ?. then enqueue nothing.
         */
        private fun getWorkManager(ctx: Context): WorkManager? {
            var workManager: WorkManager? = null
            // Try to retrieve WorkManager default instance
            try {
                workManager = WorkManager.getInstance(App.appContext)
            } catch (exception: Throwable) {
            }

            if (workManager == null) {
                try {
                    // Initialize and then fetch a default WorkManager instance
                    WorkManager.initialize(ctx, Configuration.Builder().build())
                    workManager = WorkManager.getInstance(ctx)
                } catch (exception: Throwable) {
                }
            }
            // Return the resulting instance
            return workManager
        }

        private fun scheduleJobNow() {
            Log.d(TAG, "NowScheduleJob")
            // Needs a connected network and battery and storage that are not low, but not
            // charging. scheduleJob uses the same constraints.
            val constraints = Constraints.Builder()
                    .setRequiresCharging(false)
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .setRequiresBatteryNotLow(true)
                    .setRequiresStorageNotLow(true)
                    .build()

            val request = OneTimeWorkRequest.Builder(WallpaperUpdateWorker::class.java)
                    .setConstraints(constraints)
                    .addTag(TAG)
                    .build()
            // This shares the unique name with scheduleJob, and with REPLACE any pending request
            // under that name is cancelled in favour of this one.
            getWorkManager(App.appContext)?.enqueueUniqueWork(
                    "WORK_WALLPAPER_REQUEST_NOW",
                    ExistingWorkPolicy.REPLACE,
                    request)
        }

        private fun scheduleJob(context: Context) {
            Log.d(TAG, "scheduleJob")
            // Maps the saved interval to a delay, for example _12h gives HOURS_12 = 43200000 ms
            // before the next run. Any other setting maps to -1.
            val period: Long = when (getUpdateTimeWallpaper(context)) {
                UnitUpdateTime._6h -> {
                    HOURS_6
                }
                UnitUpdateTime._12h -> {
                    HOURS_12
                }
                UnitUpdateTime._24h -> {
                    HOURS_24
                }
                else -> {
                    -1
                }
            }

            val constraints = Constraints.Builder()
                    .setRequiresCharging(false)
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .setRequiresBatteryNotLow(true)
                    .setRequiresStorageNotLow(true)
                    .build()
            // -1 means no supported interval was chosen, so nothing is queued and no further runs
            // take place.
            if (period != -1L) {
                val request = OneTimeWorkRequest.Builder(WallpaperUpdateWorker::class.java)
                        .setConstraints(constraints)
                        .setInitialDelay(period, TimeUnit.MILLISECONDS)
                        .addTag(TAG)
                        .build()
                getWorkManager(App.appContext)?.enqueueUniqueWork(
                        "WORK_WALLPAPER_REQUEST_NOW",
                        ExistingWorkPolicy.REPLACE,
                        request)
            }
        }

        fun cancelJob() {
            Log.d(TAG, "cancelJob")
            // Both the immediate and the delayed requests carry TAG, so this cancels either one,
            // whether it is queued or running.
            WorkManager.getInstance(App.appContext).cancelAllWorkByTag(TAG)
        }
    }

}
