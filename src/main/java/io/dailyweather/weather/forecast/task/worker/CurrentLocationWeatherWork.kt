/*
 * Runs a self-renewing one-time job that notifies the weather for the device's location. When both
 * location permissions are granted, each run reads the last known location and looks up the city
 * at those coordinates. It stores that city as current when the key differs and then notifies it;
 * with no location, it notifies the stored city instead. Either way, the run enqueues its
 * successor under the unique name "WORK_LOCATION_REQUEST_NOW", delayed by
 * getTimeUpdateWeatherCurrent, so the chain goes on only because each run schedules the next.
 */
package io.dailyweather.weather.forecast.task.worker

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import androidx.core.app.ActivityCompat
import androidx.work.Configuration
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import io.dailyweather.weather.forecast.App
import io.dailyweather.weather.forecast.R
import io.dailyweather.weather.forecast.core.City
import io.dailyweather.weather.forecast.core.searchByGeocodeWeatherChanelApi
import io.dailyweather.weather.forecast.helper.DatabaseHelper
import io.dailyweather.weather.forecast.utils.getTimeUpdateWeatherCurrent
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit

class CurrentLocationWeatherWork(appContext: Context, params: WorkerParameters) : BaseNotificationWork(appContext, params) {
    companion object {
        const val TAG = "CurrentLocationWeatherWorker"

        /**
         * Starts the chain only when no job tagged TAG is running or enqueued, so repeated calls
         * do not reset a pending delay.
         */
        fun scheduleJobIfNeed(context: Context) {
            if (!hasJobRunning()) {
                CurrentLocationWeatherWork.scheduleJob(context)
            }
        }

        /**
         * Blocks on the WorkManager query until it completes, and counts any tagged job in the
         * RUNNING or ENQUEUED state. A failed or interrupted query yields false.
         */
        fun hasJobRunning(): Boolean {
            var hasRunning = false
            try {
                val jobs = WorkManager.getInstance(App.appContext).getWorkInfosByTag(TAG).get()
                for (job in jobs) {
                    if (job.state == WorkInfo.State.RUNNING || job.state == WorkInfo.State.ENQUEUED) {
                        hasRunning = true
                    }
                }
            } catch (e: ExecutionException) {
                e.printStackTrace()
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
            return hasRunning
        }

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
            // REPLACE under a fixed unique name drops any pending instance, so one delayed run
            // waits under that name. The delay is whatever getTimeUpdateWeatherCurrent returns,
            // taken as milliseconds.
            val job = OneTimeWorkRequestBuilder<CurrentLocationWeatherWork>().addTag(TAG).setInitialDelay(getTimeUpdateWeatherCurrent(context), TimeUnit.MILLISECONDS).build()
            getWorkManager(App.appContext)?.enqueueUniqueWork("WORK_LOCATION_REQUEST_NOW", ExistingWorkPolicy.REPLACE, job)
        }

        private fun cancelJob() {
            WorkManager.getInstance(App.appContext).cancelAllWorkByTag(TAG)
        }
    }

    private fun isPlayServicesAvailable(): Boolean {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(App.appContext) == ConnectionResult.SUCCESS
    }

    private fun loadCityByLocation(context: Context, location: Location) {
        // Coordinates are sent as "latitude,longitude", for example "48.85,2.35". The current city
        // is rewritten only when none is stored or the found key differs, but the found city is
        // notified either way, and a failure only prints a stack trace.
        searchByGeocodeWeatherChanelApi("${location.latitude},${location.longitude}", onNext = {
            val dbHelper = DatabaseHelper.getInstance(context)

            val lastCity: City? = dbHelper.currentCity()
            if ((lastCity == null) || (it.key != lastCity.key)) {
                dbHelper.updateCurrentCity(it)
            }
            notifyWeatherOfCity(it, true)
        }, onError = {
            it.printStackTrace()
        })

    }

    override fun doWork(): Result {
        // With the permission held, the city at the last fix (GPS, else network) is stored and notified.
        val manager = App.appContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val location = if (!hasPermissionsLocation()) null else manager.getLastKnownLocation(LocationManager.GPS_PROVIDER)
            ?: manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
        if (location == null) notifyWeather() else {
            loadCityByLocation(App.appContext, location)
            startNewSchedule()
        }
        // Success is reported whatever the city lookup returns.
        return Result.success()
    }

    /**
     * Runs when no location fix is available: it notifies the stored current city if one exists,
     * and schedules the next run even when none does.
     */
    fun notifyWeather() {
        DatabaseHelper.getInstance(App.appContext).currentCity()?.let {
            notifyWeatherOfCity(it, true)
        }
        startNewSchedule()
    }

    /**
     * Calls scheduleJob rather than scheduleJobIfNeed, because that check would count this very
     * run as RUNNING and enqueue nothing, which would end the chain.
     */
    private fun startNewSchedule() {
        scheduleJob(App.appContext)
    }

    /**
     * Both fine and coarse permissions must be granted; if only coarse is held, doWork uses no
     * location at all.
     */
    private fun hasPermissionsLocation(): Boolean {
        return (ActivityCompat.checkSelfPermission(App.appContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(App.appContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
    }

    private fun isGpsEnable(): Boolean {
        return (App.appContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
            .isProviderEnabled(LocationManager.GPS_PROVIDER)
    }

    override fun getNotificationChannelId(): String {
        return App.appContext.getString(R.string.notification_channel_id_current_location)
    }

    override fun getNotificationChannelTitle(): String {
        return App.appContext.getString(R.string.notification_channel_title_current_location_forecast)
    }
}
