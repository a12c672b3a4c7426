/*
 * Runs a WorkManager job that refreshes the weather for the stored current city, broadcasts it for
 * a notification, then enqueues itself again after a delay. The companion schedules, cancels and
 * checks that job by its tag, and every enqueue shares one unique work name with REPLACE, so a new
 * request replaces the pending one. A run goes from doWork to notifyWeatherOfCity to
 * loadCurrentWeather. That step first resolves the city's coordinates through loadGeo, then
 * fetches forecast, health and narrative data, builds text with createContentNotification and
 * sends it as an "UPDATE_SERVICE" broadcast. Both Observables use the immediate scheduler, so all
 * of this runs synchronously on the worker's thread, and the companion field currentForecast is
 * the state shared between the loading, text-building and broadcast steps.
 */
package io.dailyweather.weather.forecast.task.worker

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log

import androidx.work.Configuration
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters

import com.google.gson.Gson

import io.dailyweather.weather.forecast.App
import io.dailyweather.weather.forecast.R
import io.dailyweather.weather.forecast.core.City
import io.dailyweather.weather.forecast.core.CurrentForecast
import io.dailyweather.weather.forecast.core.GeoPosition
import io.dailyweather.weather.forecast.core.HealthCare
import io.dailyweather.weather.forecast.core.HourForecast
import io.dailyweather.weather.forecast.core.WeatherApi
import io.dailyweather.weather.forecast.ext.networkAvaiable
import io.dailyweather.weather.forecast.helper.DatabaseHelper
import io.dailyweather.weather.forecast.utils.apiSource
import io.dailyweather.weather.forecast.utils.configLanguage
import io.dailyweather.weather.forecast.utils.getTextUV
import io.dailyweather.weather.forecast.view.work.workremote.WorkRemoteManager
import io.dailyweather.weather.forecast.view.work.workutil.requestRainAlertDayApi

import java.util.Locale
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit

import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat

import rx.Observable
import rx.schedulers.Schedulers

class ServiceRequestWorker(appContext: Context, workerParams: WorkerParameters) :
    Worker(appContext, workerParams) {
    companion object {
        /**
         * Holds the last loaded forecast. It is written just before createContentNotification is
         * called, which dereferences it with !!, so it must be set first.
         */
        var currentForecast: CurrentForecast? = null
        var TAG = "ServiceUpdateWork"
        var LOG_TAG = "---->ServiceUpdateJob"
        /**
         * 60 × 30 × 1000 = 1,800,000 milliseconds, which is 30 minutes, the initial delay before
         * each scheduled run.
         */
        private const val TIME_REQUEST = 60 * 30 * 1000L

        /**
         * Enqueues the delayed run only when hasJobRunning finds no tagged work enqueued or
         * running, so repeated calls don't replace the pending run and restart its 30-minute
         * delay.
         */
        fun scheduleJobIfNeed(context: Context) {
            if (!hasJobRunning()) {
                scheduleJob(context)
            }
        }

        /**
         * Blocks on the future from getWorkInfosByTag and returns true if any tagged work is
         * RUNNING or ENQUEUED; succeeded, failed or cancelled work counts as not running. If the
         * lookup fails or is interrupted, it prints the trace and reports false, which makes
         * scheduleJobIfNeed schedule anew.
         */
        fun hasJobRunning(): Boolean {
            val workInfoList = WorkManager.getInstance(App.appContext)
                .getWorkInfosByTag(TAG)
            try {
                val workInfos = workInfoList.get()
                var running = false

                for (workStatus in workInfos) {
                    val state = workStatus.state
                    if (state == WorkInfo.State.RUNNING || state == WorkInfo.State.ENQUEUED) {
                        running = true
                    }
                }
                return running
            } catch (e: ExecutionException) {
                e.printStackTrace()
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
            return false
        }

        /**
         * Cancels all tagged work, then enqueues a fresh delayed run, so the 30-minute countdown
         * starts over.
         */
        fun resetSchedule(context: Context) {
            cancelJob()
            scheduleJob(context)
        }

        // delayed by TIME_REQUEST
        private fun scheduleJob(context: Context) {
            val jobRequest = OneTimeWorkRequest.Builder(ServiceRequestWorker::class.java)
                .addTag(TAG)
                .setInitialDelay(TIME_REQUEST,TimeUnit.MILLISECONDS)
                .build()
            // Uses the same unique name as scheduleJobNow, so with REPLACE whichever call comes
            // last replaces the pending request. If getWorkManager returns null, nothing is
            // enqueued.
            getWorkManager(App.appContext)?.enqueueUniqueWork("WORK_REQUEST_NOW", ExistingWorkPolicy.REPLACE, jobRequest)
        }

        //now
        fun scheduleJobNow() {
            // Cancelling by tag before the undelayed enqueue drops any pending delayed run; the
            // new run schedules the next one itself from doWork.
            cancelJob()
            val jobRequest = OneTimeWorkRequest.Builder(ServiceRequestWorker::class.java)
                .addTag(TAG)
                .build()
            getWorkManager(App.appContext)?.enqueueUniqueWork("WORK_REQUEST_NOW", ExistingWorkPolicy.REPLACE, jobRequest)
        }

        /**
         * Tries the existing WorkManager instance first. If that throws, it initializes
         * WorkManager with a default configuration and asks again. Any failure in either attempt
         * is swallowed and yields null.
         */
        private fun getWorkManager(context: Context): WorkManager? {
            var workManager: WorkManager? = null
            try {
                workManager = WorkManager.getInstance(App.appContext)
            } catch (ignored: Throwable) {
            }
            if (workManager == null) {
                try {
                    WorkManager.initialize(context, Configuration.Builder().build())
                    workManager = WorkManager.getInstance(context)
                } catch (ignored: Throwable) {
                }
            }
            return workManager
        }

        fun cancelJob() {
            WorkManager.getInstance(App.appContext)
                .cancelAllWorkByTag(TAG)
        }
    }

    /**
     * Without a stored current city, it fetches nothing but still schedules the next run, so the
     * 30-minute cycle continues. It reports success in every case, since load errors are only
     * logged inside the Rx callbacks.
     */
    override fun doWork(): Result {
        val cityCurrent = DatabaseHelper.getInstance(App.appContext).currentCity()
        if (cityCurrent != null) {
            notifyWeatherOfCity(cityCurrent, true)
            // Because the weather load is synchronous, these two rain alert calls come after the
            // update broadcast has been attempted.
            WorkRemoteManager.getInstance().oneWorkRequestApiRainAlertFifteen()
            WorkRemoteManager.getInstance().oneWorkRequestApiRainAlertDay()
        }
        scheduleJob(App.appContext)
        return Result.success()
    }

    fun notifyWeatherOfCity(city: City, isMorning: Boolean) {
        // Without a network connection the run loads nothing, and no broadcast is sent.
        if (networkAvaiable(App.appContext)) {
            loadCurrentWeather(city, isMorning)
        }
    }

    /**
     * Passes the city's coordinates to onNext and fetches them only when the city has none yet. A
     * fetched position is stored on the city and written back through updateCityInfo, so later
     * runs reuse it. If the request throws, the error is printed and onNext is not called, so
     * loadCurrentWeather goes no further.
     */
    private fun loadGeo(city: City, onNext: (GeoPosition) -> Unit) {
        Observable.create<GeoPosition?> { subscriber ->
            if (city.geoPosition == null) {
                val body = WeatherApi.getInstance().cityByCountryCode(city.key, "YOUR_ACCUWEATHER_API_KEY")
                    .execute().body()
                // Reads the GeoPosition member of the JSON body. A missing body or member gives
                // Gson a null element, so geoPosition becomes null.
                val geoPosition = Gson().fromJson(body?.asJsonObject?.get("GeoPosition"), GeoPosition::class.java)
                city.geoPosition = geoPosition
                DatabaseHelper.getInstance(App.appContext).updateCityInfo(city)
                subscriber.onNext(geoPosition)
            }else{
                subscriber.onNext(city.geoPosition)
            }
            subscriber.onCompleted()
        }
            .subscribeOn(Schedulers.immediate())
            .observeOn(Schedulers.immediate())
            .subscribe({ geoPosition: GeoPosition? ->
                onNext(geoPosition!!)
            }, { error: Throwable -> error.printStackTrace() })
    }

    /**
     * Loads current, daily and hourly weather and two health-care readings for the coordinates,
     * plus a narrative text whose source depends on the language. Text is emitted only when the
     * required pieces are present; otherwise the stream just completes and no broadcast is sent.
     */
    private fun loadCurrentWeather(city: City, isMorning: Boolean) {
        val databaseHelper = DatabaseHelper.getInstance(App.appContext)
        loadGeo(city) {
            city.geoPosition = it
            databaseHelper.updateCityInfo(city)
            val textLanguage = configLanguage
            Observable.create<String?> { subscriber ->
                val loader = apiSource.loader
                val currentForecast = loader.loadCurrentWeather(
                    it.latitude, it.longitude
                )
                val weatherDays = loader.loadWeatherDays(it.latitude, it.longitude).orEmpty()
                val hourTwelveWeather =
                    loader.loadWeatherHours(it.latitude, it.longitude).orEmpty()
                val breathingTodays = loader.loadHealthCare(
                    it.latitude, it.longitude, "3day", "breathing", textLanguage
                )
                val drySkinToday = loader.loadHealthCare(
                    it.latitude, it.longitude, "3day", "drySkin", textLanguage
                )
                println("Current language code: $textLanguage")
                // English means exactly "en", or en-US, en-GB or en-IN ignoring case. For these
                // the narrative comes from loadWeatherPushNotification, and for any other language
                // it is the rain alert day phrase. For example "EN-us" counts as English, but "EN"
                // does not, because the bare code is compared case-sensitively.
                if (textLanguage == "en" || textLanguage.equals(
                        "en-US", ignoreCase = true
                    ) || textLanguage.equals(
                        "en-GB", ignoreCase = true
                    ) || textLanguage.equals("en-IN", ignoreCase = true)
                ) {
                    val weatherForecastCollections =
                        loader.loadWeatherPushNotification(it.latitude, it.longitude)
                    // breathingTodays[0] and drySkinToday[0] throw on an empty list. That
                    // exception reaches the error callback, which logs it, so no broadcast is
                    // sent.
                    if (currentForecast != null && weatherDays.isNotEmpty() && hourTwelveWeather.isNotEmpty() && weatherForecastCollections != null) {
                        // Must be set before createContentNotification runs, because that method
                        // reads this field and the broadcast step reads it again.
                        Companion.currentForecast = currentForecast
                        subscriber.onNext(
                            createContentNotification(
                                false,
                                isMorning,
                                weatherForecastCollections.narrative512char,
                                hourTwelveWeather,
                                breathingTodays[0],
                                drySkinToday[0]
                            )
                        )
                    }
                } else {
                    val rainAlertDayCollection =
                        requestRainAlertDayApi(it.latitude, it.longitude)
                    if (currentForecast != null && weatherDays.isNotEmpty() && hourTwelveWeather.isNotEmpty()) {
                        Companion.currentForecast = currentForecast
                        subscriber.onNext(
                            createContentNotification(
                                false,
                                isMorning,
                                rainAlertDayCollection.phrase,
                                hourTwelveWeather,
                                breathingTodays[0],
                                drySkinToday[0]
                            )
                        )
                    }
                }
                subscriber.onCompleted()
            }
                .subscribeOn(Schedulers.immediate())
                .observeOn(Schedulers.immediate())
            // Runs on the worker's own thread before doWork returns, so the run is not reported
            // finished ahead of its update. It sends one "UPDATE_SERVICE" broadcast carrying the
            // forecast, the city, the composed text and an update flag.
                .subscribe({ content: String? ->
                val bundle = Bundle()
                // This currentForecast is the companion field, since the local one exists only
                // inside the create lambda. It was set right before the text was emitted.
                bundle.putSerializable("CURRENT_FORECAST", currentForecast!!)
                bundle.putSerializable("CURRENT_CITY", city)
                bundle.putString("CURRENT_CONTENT", content)
                bundle.putBoolean("CURRENT_UPDATE", true)
                val intent = Intent()
                intent.action = "UPDATE_SERVICE"
                intent.putExtras(bundle)
                App.appContext.sendBroadcast(intent)
            }, { error: Throwable -> error.printStackTrace()
            Log.d(LOG_TAG,"loadCurrentWeather throw")
            })
        }
    }

    /**
     * Returns narrative unchanged when isEnglish is true; otherwise builds a sentence from the
     * companion forecast. Example with isMorning true, weatherText "PARTLY sunny", a UV text
     * "High", narrative "Rain later", a drySkin index of 6 and a breathing index of 3: "Partly
     * sunny, high, rain later", then the dry_skin string with the category lowercased, then the
     * breathing_bad string.
     */
    private fun createContentNotification(
        isEnglish: Boolean, isMorning: Boolean,
        narrative: String, hours: List<HourForecast>, breathing: HealthCare,
        drySkin: HealthCare
    ): String {
        return if (isEnglish) {
            narrative
        } else {
            // Uppercases only the first letter and lowercases the rest, so "PARTLY sunny" becomes
            // "Partly sunny,". An empty weatherText makes substring(0, 1) throw.
            var content = StringBuilder(
                "${
                    currentForecast!!.weatherText.substring(0, 1).toUpperCase()
                }${currentForecast!!.weatherText.substring(1).toLowerCase()},"
            )
            if (isMorning) {
                content.append(" ${getTextUV(currentForecast!!.uvIndex, App.appContext).toLowerCase()},")
            }
            content.append(" ${narrative.toLowerCase()}")
            if (isMorning) {
                // The thresholds are strict. Dry skin is mentioned only in the morning and only
                // for an index above 5, while breathing is mentioned on any run for an index below
                // 5, so an index of exactly 5 adds neither.
                if (drySkin.indexNum > 5) {
                    content.append(
                        " ${App.appContext.getString(R.string.dry_skin)}${
                            drySkin.category.toLowerCase(Locale.ROOT)
                        }"
                    )
                }
            }
            if (breathing.indexNum < 5) {
                content.append(" ${App.appContext.getString(R.string.breathing_bad)}")
            }
        content.toString()
        }
    }

    /**
     * Parses the timestamp with its own offset kept, so the hour and minute are those of the
     * source offset, not the device zone. It then pads each to two digits: 7 hours and 5 minutes
     * gives "07:05". A string that doesn't match the pattern makes parseDateTime throw.
     */
    private fun getDateFromString(dateString: String): String {
        val dateTime: DateTime =
            DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ssZZ").withOffsetParsed().parseDateTime(
                dateString
            )
        val hour = if (dateTime.hourOfDay < 10) {
            "0${dateTime.hourOfDay}"
        } else {
            dateTime.hourOfDay.toString()
        }
        val minute = if (dateTime.minuteOfHour < 10) {
            "0${dateTime.minuteOfHour}"
        } else {
            dateTime.minuteOfHour.toString()
        }
        return "$hour:$minute"
    }
}
