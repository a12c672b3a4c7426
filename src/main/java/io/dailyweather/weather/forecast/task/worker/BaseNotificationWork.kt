/*
 * Builds and posts a daily weather notification for a City from freshly loaded forecast data.
 * notifyWeatherOfCity checks the "fixed_notification" preference and network access, then calls
 * loadCurrentWeather. loadCurrentWeather first resolves the city's GeoPosition through loadGeo,
 * fetching it only when the city has none. It then loads current, daily, hourly and health data on
 * a new thread and composes the body text with createContentNotification. It stores the result in
 * the shared lateinit currentForecast and, back on the main thread, saves the conditions and calls
 * showNotification. showNotification fills a RemoteViews layout and hands it to notify.
 */
package io.dailyweather.weather.forecast.task.worker

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.preference.PreferenceManager
import android.util.Log
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.google.gson.Gson
import io.dailyweather.weather.forecast.App
import io.dailyweather.weather.forecast.R
import io.dailyweather.weather.forecast.R.id
import io.dailyweather.weather.forecast.core.City
import io.dailyweather.weather.forecast.core.CurrentForecast
import io.dailyweather.weather.forecast.core.DayForecast
import io.dailyweather.weather.forecast.core.GeoPosition
import io.dailyweather.weather.forecast.core.HealthCare
import io.dailyweather.weather.forecast.core.HourForecast
import io.dailyweather.weather.forecast.core.WeatherApi
import io.dailyweather.weather.forecast.ext.networkAvaiable
import io.dailyweather.weather.forecast.helper.DatabaseHelper
import io.dailyweather.weather.forecast.icon.getIconMain
import io.dailyweather.weather.forecast.utils.DecimalUtils
import io.dailyweather.weather.forecast.utils.DeviceUtil
import io.dailyweather.weather.forecast.utils.UnitSpeed
import io.dailyweather.weather.forecast.utils.apiSource
import io.dailyweather.weather.forecast.utils.configLanguage
import io.dailyweather.weather.forecast.utils.convertTempt
import io.dailyweather.weather.forecast.utils.getResIdIcon
import io.dailyweather.weather.forecast.utils.getTextUV
import io.dailyweather.weather.forecast.utils.getUnitTempt
import io.dailyweather.weather.forecast.utils.unitSpeed
import io.dailyweather.weather.forecast.view.activity.UnitTemperature
import io.dailyweather.weather.forecast.view.activity.WelcomeActivity
import io.dailyweather.weather.forecast.view.work.workutil.requestRainAlertDayApi
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.math.roundToInt
import org.joda.time.format.DateTimeFormat
import org.json.JSONObject
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Base Worker for weather notifications; the base doWork does no work of its own and the
 * notification pipeline is exposed as open methods.
 */
abstract class BaseNotificationWork(appContext: Context, workerParams: WorkerParameters) : Worker(appContext,workerParams) {

    /**
     * Reports success immediately without loading anything or posting a notification.
     */
    override fun doWork(): Result {
        return Result.success()
    }

    /**
     * Entry point of the pipeline; isLocationWork is passed on to loadCurrentWeather unchanged.
     */
    open fun notifyWeatherOfCity(city: City,isLocationWork: Boolean) {
        Log.d("---->BaseNoti","notifyWeatherOfCity " + PreferenceManager.getDefaultSharedPreferences(App.appContext).getBoolean("fixed_notification",true))
        // The preference defaults to true, so notifications are on until "fixed_notification" is
        // explicitly saved as false.
        if (PreferenceManager.getDefaultSharedPreferences(App.appContext).getBoolean("fixed_notification",true)) {
            // Without a network nothing is loaded or shown; this call returns without retrying.
            if( networkAvaiable(App.appContext)){
                Log.e("+++++++++++++", "11111111111111111")
                loadCurrentWeather(city, isLocationWork)
            }else{
                Log.e("+++++++++++++", "222222222222222222")
            }

        }
    }

    /**
     * Returns true when no current forecast is cached for city.key, or when the last update is
     * more than 15 minutes old; for example, an update 20 minutes ago gives 1,200,000 ms > 900,000
     * ms, so true.
     */
    private fun isNeedLoadNewCurrentWeather(city: City, db: DatabaseHelper): Boolean {
        val currentForecast = db.getCurrentForecastByCity(city.key) ?: return true
        val min15 = 15 * 60000L //15 minutes
        // The cached forecast read above only decides the early return; freshness is judged solely
        // by the stored update time.
        return System.currentTimeMillis() - db.getLastTimeUpdateCurrentWeather(city.key) > min15
    }

    /**
     * Same 15-minute rule as above, applied to the daily forecast's update time; there is no
     * shortcut for an empty cache, so the result depends only on the stored timestamp.
     */
    private fun isNeedLoadNewWeatherDays(city: City, db: DatabaseHelper): Boolean {
        val min15 = 15 * 60000L //15 minutes
        return System.currentTimeMillis() - db.getLastTimeUpdateForecastDays(city.key) > min15
    }

    /**
     * Runs in two asynchronous stages: loadGeo delivers the position on the main thread, and this
     * callback then starts a second Observable for the weather requests.
     */
    open fun loadCurrentWeather(city: City, isLocationWork: Boolean) {
        val db = DatabaseHelper.getInstance(App.appContext)
        // The resolved position is written back to the city and persisted before any weather
        // request, so later runs can skip the geo lookup.
        loadGeo(city) {
            city.geoPosition = it
            db.updateCityInfo(city)
            val language = configLanguage
            // Everything inside create runs on a new thread, so the loader calls can block; any
            // exception thrown here ends in the error callback below, which only prints the stack
            // trace.
            Observable.create<String> { subscriber ->
                    val loader = apiSource.loader
                    // All five requests use the same latitude and longitude and are issued one
                    // after another, not in parallel.
                    val forecast = loader.loadCurrentWeather(it.latitude, it.longitude)
                    val weathers = loader.loadWeatherDays(it.latitude, it.longitude)
                    val hours = loader.loadWeatherHours(it.latitude, it.longitude)
                    val breathing = loader.loadHealthCare(
                        it.latitude,
                        it.longitude,
                        "3day",
                        "breathing", language
                    )
                    val drySkin = loader.loadHealthCare(
                        it.latitude,
                        it.longitude,
                        "3day",
                        "drySkin", language
                    )
                    println("Current language code: " + language)
                    // English is detected from "en" (exact match) or "en-US", "en-GB" and "en-IN"
                    // (case-insensitive); any other language code takes the rain-alert branch.
                    val isEnglish = language == "en"

                    // HOUR_OF_DAY uses the device time zone; hours 0 to 11 count as morning for
                    // createContentNotification.
                    val hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
                    if (isEnglish || language.equals("en-US", true) || language
                            .equals("en-GB", true) || language.equals("en-IN", true)
                    ) {
                        // English users get a push-notification narrative from the loader; its
                        // narrative512char text becomes the narrative passed to
                        // createContentNotification.
                        val notificationEnglish =
                            loader.loadWeatherPushNotification(it.latitude, it.longitude)
                        // A null forecast, a null or empty day or hour list, or a missing
                        // narrative means onNext is never called, so no notification is shown for
                        // this run.
                        if (forecast != null && weathers?.isNotEmpty() == true &&
                            hours?.isNotEmpty() == true &&
                            notificationEnglish != null

                        ) {
                            // The shared field must be set before createContentNotification, which
                            // reads currentForecast.weatherText and uvIndex.
                            currentForecast = forecast
                            // Both branches pass isEnglish as false, so the composed multi-part
                            // text is built rather than the narrative being returned unchanged;
                            // breathing[0] and drySkin[0] need non-empty health-care lists.
                            val content = createContentNotification(
                                false, hour in 0..11, notificationEnglish.narrative512char,
                                hours, breathing[0], drySkin[0]
                            )
                            subscriber.onNext(content)
                        }
                    } else {
                        // For other languages the narrative comes from the phrase of the
                        // rain-alert request.
                        val alertNotification =
                            requestRainAlertDayApi(it.latitude, it.longitude)
                        // No extra non-null check is made on the rain-alert result here, unlike
                        // the English branch.
                        if (forecast != null && weathers?.isNotEmpty() == true &&
                            hours?.isNotEmpty() == true
                        ) {
                            currentForecast = forecast
                            val content = createContentNotification(
                                false, hour in 0..11, alertNotification.phrase,
                                hours, breathing[0], drySkin[0]
                            )
                            subscriber.onNext(content)
                        }
                    }
                // Completion without a prior onNext is silent: the success callback never runs and
                // nothing is saved or shown.
                subscriber.onCompleted()
            }.subscribeOn(
                Schedulers.newThread()
            ).observeOn(AndroidSchedulers.mainThread()).subscribe(
                { content ->
                    db.insertCurrentConditions(city.key, currentForecast)
                    // Runs on the main thread after the forecast has been saved, so
                    // showNotification reads the data just inserted for city.key.
                    showNotification(city, content)
                }, { it.printStackTrace() }
            )
        }
    }

    /**
     * Delivers a position to onNext on the main thread, using the city's stored position when
     * present and a network lookup otherwise.
     */
    private fun loadGeo(city: City, onNext: (GeoPosition) -> Unit) {
        Observable.create<GeoPosition> { subscriber ->
            if (city.geoPosition == null) {
                // execute() makes a blocking call, which is acceptable here because this block
                // runs on a new thread.
                val res = WeatherApi.getInstance().cityByCountryCode(city.key, "YOUR_API_KEY").execute()
                    // Only the "GeoPosition" member of the response body is parsed; any null step
                    // along the safe-call chain yields a null position.
                    val geo =
                        Gson().fromJson(res?.body()?.asJsonObject?.get("GeoPosition"), GeoPosition::class.java)
                city.geoPosition = geo
                DatabaseHelper.getInstance(App.appContext).updateCityInfo(city)
                // The city is updated and persisted here and again in loadCurrentWeather, so the
                // position is stored twice on a fresh lookup.
                subscriber.onNext(geo)
            } else {
                subscriber.onNext(city.geoPosition)
            }
            subscriber.onCompleted()
        }.subscribeOn(
            Schedulers.newThread()
        ).observeOn(AndroidSchedulers.mainThread()).subscribe(
            {
                onNext.invoke(it)
            }, { it.printStackTrace() }
        )
    }

    /**
     * Registers the channel named by the two overridable getters at default importance; below
     * Android O channels do not exist, so nothing happens.
     */
    open fun createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                getNotificationChannelId(),
                getNotificationChannelTitle(),
                NotificationManager.IMPORTANCE_DEFAULT
            )
            val notificationManager = App.appContext.getSystemService(
                Context.NOTIFICATION_SERVICE
            ) as NotificationManager
            notificationManager.createNotificationChannel(channel)
        }
    }

    /**
     * Attaches the tap intent, ensures the high-importance push channel exists, and posts the
     * custom view under a fixed notification id.
     */
    private fun notify(
        notificationManager: NotificationManagerCompat?,
        remoteViews: RemoteViews,
        notificationIntent: PendingIntent
    ) {
        // The intent is set on both root ids, so the click works whichever of these views the
        // chosen layout contains.
        remoteViews.setOnClickPendingIntent(R.id.remind_notification_layout, notificationIntent)
        remoteViews.setOnClickPendingIntent(R.id.new_notification_layout, notificationIntent)

        // The channel must exist before posting on Android O and later, or the system drops the
        // notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Log.e("+++++++++++++","55555555555555")
            val channel = NotificationChannel(
                CHANNEL_ID,
                NOTI_PUSH_CHANNEL, NotificationManager.IMPORTANCE_HIGH
            )
            channel.description = "New Push Notification"
            notificationManager?.let{
                Log.e("+++++++++++++","666666666666666")
                it.createNotificationChannel(channel)
            }
        }
        // The full-screen intent together with PRIORITY_HIGH lets the system show the notification
        // as a heads-up or full-screen alert rather than only in the shade.
        val notification: Notification =
            NotificationCompat.Builder(App.appContext, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCustomContentView(remoteViews)
                .setFullScreenIntent(notificationIntent, true).build()
        // Id 101 is reused on every call, so each new daily notification replaces the previous one
        // instead of stacking.
        notificationManager?.let{
            Log.e("+++++++++++++","77777777777777777")
            it.notify(101, notification)
        }
    }

    /**
     * Builds the per-city notification: text fields come from the cached forecast in the database,
     * while both icons come from the shared currentForecast field, which must already be
     * initialized.
     */
    private fun showLocationNotification(city: City, content: String) {
        val db = DatabaseHelper.getInstance(App.appContext)
        // The !! below throws if no forecast is cached for city.key.
        val currentForecast = db.getCurrentForecastByCity(city.key)
        createNotificationChannel()
        val remoteViews =
            RemoteViews(App.appContext.packageName, R.layout.custom_notification)
        remoteViews.setImageViewResource(
            R.id.image, getResIdIcon(this.currentForecast.weatherIcon)
        )
        // Formats the current instant as 12-hour time with AM/PM in the city's own time zone, not
        // the device's.
        val sdf = SimpleDateFormat("hh:mm a")
        sdf.timeZone = TimeZone.getTimeZone(city.ianaTimeZone)
        val currentDateandTime = sdf.format(Date())
        remoteViews.setTextViewText(
            R.id.title,
            App.appContext.getString(R.string.app_name) + " " +
                    App.appContext.getString(R.string.notification_in) + " " + city.localizedName
        )
        remoteViews.setTextViewText(R.id.text, content)
        remoteViews.setTextViewText(
            R.id.time,
            " - $currentDateandTime"
        )
        // Wind, rain and temperature use metric values truncated with toInt; any null along the
        // chain prints as "null" in the text.
        remoteViews.setTextViewText(
            R.id.humidity,
            (currentForecast!!.relativeHumidity.toString() + "%")
        )
        remoteViews.setTextViewText(
            R.id.wind, currentForecast.wind?.speed?.metric?.value?.toInt()?.toString() +
                    currentForecast.wind?.speed?.metric?.unit.toString()
        )
        remoteViews.setTextViewText(
            R.id.rain, currentForecast.precipitationSummary?.past24Hours?.metric?.value?.toInt()?.toString() +
                    currentForecast.precipitationSummary?.past24Hours?.metric?.unit.toString()
        )
        remoteViews.setTextViewText(
            R.id.temp,
            currentForecast.temperature?.metric?.value?.toInt()?.toString() + "°"
        )

        val returnIntent = Intent(App.appContext, WelcomeActivity::class.java)
        // Using city.key.hashCode() as the request code keeps a separate PendingIntent per city;
        // FLAG_UPDATE_CURRENT refreshes an existing one rather than creating a duplicate.
        val contentIntent = PendingIntent.getActivity(
            App.appContext, city.key.hashCode(),
            returnIntent, PendingIntent.FLAG_UPDATE_CURRENT
        )
        val title = city.localizedName
        val contentText =
            currentForecast.temperature?.metric?.value?.toInt()?.toString() + "° " + currentForecast.weatherText
        val notification: Notification = NotificationCompat.Builder(App.appContext, getNotificationChannelId())
            .setAutoCancel(false)
            .setContentTitle(title)
            .setContentText(contentText)
            .setCustomContentView(remoteViews)
            .setColor(
                ContextCompat.getColor(
                    App.appContext,
                    R. color.colorYellow
                )
            )
            .setContentIntent(contentIntent)
            .setSmallIcon(getResIdIcon(this.currentForecast.weatherIcon))
            .build()
        // The same hash serves as the notification id, so each city has one notification that is
        // replaced on every update.
        NotificationManagerCompat.from(App.appContext).notify(city.key.hashCode(), notification)
    }

    /**
     * Shared between the background load and the UI steps; reading it before loadCurrentWeather
     * has assigned it throws UninitializedPropertyAccessException.
     */
    lateinit var currentForecast: CurrentForecast

    /**
     * Chooses a small layout on MIUI devices and a large one elsewhere, fills it from the cached
     * forecast, then posts it through notify.
     */
    fun showNotification(city: City, content: String) {
        val db = DatabaseHelper.getInstance(App.appContext)
        // This local shadows the currentForecast field; it is the database copy and may be null
        // when nothing is cached.
        val currentForecast = db.getCurrentForecastByCity(city.key)
        val hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
        // Maps the device hour to a greeting slot: 0–11 morning, 12–15 afternoon, 16–20 evening,
        // 21–23 night; for example, hour 14 gives 2. HOUR_OF_DAY always returns 0–23, so one slot
        // is always chosen.
        val interval = if (hour in 0..11) {
            1
        } else if (hour in 12..15) {
            2
        } else if (hour in 16..20) {
            3
        } else if (hour in 21..23) {
            4
        } else null
        val remoteViews: RemoteViews
        // MIUI gets the compact layout, which shows only the name, temperature, unit letter, icon
        // and greeting, without wind, humidity or content.
        if (DeviceUtil.isMiui(App.appContext)) {
            Log.e("+++++++++++++","33333333333333333")
            remoteViews = RemoteViews(
                App.appContext.packageName,
                R.layout.custom_daily_notification_small
            )
            remoteViews.setTextViewText(
                R.id.tv_address_name_news,
                city.localizedName
            )
            // Temperature conversion starts from the imperial value; convertTempt produces the
            // text for the user's unit, and the C/F letter follows the same setting.
            currentForecast?.let {
                remoteViews.setTextViewText(
                    R.id.tv_temperature_news,
                    convertTempt(App.appContext, it.temperature.imperial.value)
                )
                if (getUnitTempt(App.appContext) == UnitTemperature.C) {
                    remoteViews.setTextViewText(
                        R.id.tv_temperature_type_news,
                        "C"
                    )
                } else {
                    remoteViews.setTextViewText(
                        R.id.tv_temperature_type_news,
                        "F"
                    )
                }
                remoteViews.setImageViewResource(
                    R.id.iv_status_weather_news,
                    getIconMain(it.weatherIcon)
                )
            }
            // Only the morning slot uses the shining background; slots 2 to 4 share the afternoon
            // background and differ only in greeting.
            when (interval) {
                1 -> {
                    remoteViews.setImageViewResource(
                        R.id.iv_background_notification,
                        R.drawable.bg_shining_minisize
                    )
                    remoteViews.setTextViewText(
                        R.id.tv_status_summary_news,
                        App.appContext.getString(R.string.msg_good_morning)
                    )
                }
                else -> {
                    when (interval) {
                        2 -> remoteViews.setTextViewText(
                            R.id.tv_status_summary_news,
                            App.appContext.getString(R.string.msg_good_afternoon)
                        )
                        3 -> remoteViews.setTextViewText(
                            R.id.tv_status_summary_news,
                            App.appContext.getString(R.string.msg_good_evening)
                        )
                        4 -> remoteViews.setTextViewText(
                            R.id.tv_status_summary_news,
                            App.appContext.getString(R.string.msg_good_night)
                        )
                    }
                    remoteViews.setImageViewResource(
                        R.id.iv_background_notification,
                        R.drawable.bg_afternoon_minisize
                    )
                }
            }
        } else {
            Log.e("+++++++++++++","44444444444444444")
            // In the large layout everything, including the greeting and background, is set inside
            // the let, so with no cached forecast only the city name is filled in.
            remoteViews = RemoteViews(
                App.appContext.packageName,
                R.layout.custom_daily_notification_large
            )
            remoteViews.setTextViewText(
                R.id.tv_address_name_news,
                city.localizedName
            )
            currentForecast?.let {
                remoteViews.setTextViewText(
                    R.id.tv_temperature_news,
                    convertTempt(App.appContext, currentForecast.temperature.imperial.value)
                )
                if (getUnitTempt(App.appContext) == UnitTemperature.C) {
                    remoteViews.setTextViewText(
                        R.id.tv_temperature_type_news,
                        "C"
                    )
                } else {
                    remoteViews.setTextViewText(
                        R.id.tv_temperature_type_news,
                        "F"
                    )
                }
                remoteViews.setTextViewText(
                    R.id.tv_status_summary_news,
                    currentForecast.weatherText
                )
                // The wind text follows the unitSpeed setting; each branch formats
                // wind.speed.metric.value and appends its own unit label, and no text is set for
                // any other unit.
                if (unitSpeed == UnitSpeed.KMH) {
                    val kmh =
                        DecimalUtils.round(currentForecast.wind.speed.metric.value * 1.60934, 1)
                    remoteViews.setTextViewText(
                        R.id.tv_wind_speed_notification,
                        kmh.toString() + "km/h"
                    )
                } else if (unitSpeed == UnitSpeed.MPH) {
                    val mph: Int = currentForecast.wind.speed.metric.value.roundToInt()
                    remoteViews.setTextViewText(
                        R.id.tv_wind_speed_notification,
                        mph.toString() + "mph"
                    )
                } else if (unitSpeed == UnitSpeed.MS) {
                    val ms = DecimalUtils.round(currentForecast.wind.speed.metric.value * 0.44704, 1)
                    remoteViews.setTextViewText(
                        R.id.tv_wind_speed_notification,
                        ms.toString() + "m/s"
                    )
                }
                remoteViews.setTextViewText(
                    R.id.tv_humidity_notification,
                    currentForecast.relativeHumidity.toString() + "%"
                )
                remoteViews.setTextViewText(
                    R.id.description_weather_notification,
                    content
                )
                // Same slot logic as the compact layout, but the greeting goes into the title view
                // because the summary view here holds weatherText.
                when (interval) {
                    1 -> {
                        remoteViews.setImageViewResource(
                            R.id.iv_background_notification,
                            R.drawable.bg_shining
                        )
                        remoteViews.setTextViewText(
                            R.id.title_notification_news,
                            App.appContext.getString(R.string.msg_good_morning)
                        )
                    }
                    else -> {
                        when (interval) {
                            2 -> remoteViews.setTextViewText(
                                R.id.title_notification_news,
                                App.appContext.getString(R.string.msg_good_afternoon)
                            )
                            3 -> remoteViews.setTextViewText(
                                R.id.title_notification_news,
                                App.appContext.getString(R.string.msg_good_evening)
                            )
                            4 -> remoteViews.setTextViewText(
                                R.id.title_notification_news,
                                App.appContext.getString(R.string.msg_good_night)
                            )
                        }
                        remoteViews.setImageViewResource(
                            R.id.iv_background_notification,
                            R.drawable.bg_afternoon
                        )
                    }
                }
                remoteViews.setImageViewResource(
                    R.id.iv_status_weather_news,
                    getIconMain(currentForecast.weatherIcon)
                )
            }
        }
        val notificationIntent = Intent(App.appContext, WelcomeActivity::class.java)

        // NEW_TASK is required when starting an activity from a non-activity context; SINGLE_TOP
        // reuses WelcomeActivity if it is already on top.
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        // The fixed request code with FLAG_UPDATE_CURRENT means every daily notification shares
        // one PendingIntent whose contents are replaced.
        val notificationContentIntent = PendingIntent.getActivity(
            App.appContext, PUSH_NEW_REQUEST_CODE, notificationIntent,
            PendingIntent.FLAG_UPDATE_CURRENT
        )


        val notificationManager = NotificationManagerCompat.from(App.appContext)

        // The manager from NotificationManagerCompat.from is passed in as a nullable parameter,
        // and notify guards its uses with let.
        notify(notificationManager, remoteViews, notificationContentIntent)

    }

    /**
     * Overridable so subclasses can post to their own channel through createNotificationChannel.
     */
    open fun getNotificationChannelId(): String = App.appContext.getString(R.string.notification_channel_id_daily)
    open fun getNotificationChannelTitle(): String =
        App.appContext.getString(R.string.notification_channel_title_daily)

    /**
     * Serializes the current conditions, today's full forecast and a subset of tomorrow's forecast
     * into one JSON string, using imperial temperatures.
     */
    private fun createJsonToGetContentNotification(
        city: City,
        forecast: CurrentForecast,
        dayForecastList: List<DayForecast>,
        hours: List<HourForecast>
    ): String {
        val json = JSONObject()
        json.put("language", configLanguage)
        json.put("localName", city.localizedName)
        json.put("localTime", forecast.localObservationDateTime)
        json.put("currentTemp", forecast.temperature.imperial.value)
        json.put("RealFeelTemperature", forecast.realFeelTemperature.imperial.value)
        json.put("RelativeHumidity", forecast.relativeHumidity)
        json.put("IsDayTime", forecast.isDayTime)
        json.put("HasPrecipitation", forecast.hasPrecipitation)
        json.put("WeatherText", forecast.weatherText)
        json.put("WeatherIcon", forecast.weatherIcon)
        // The type is "evening" only for AfternoonNotificationWork instances; any other subclass
        // reports "morning".
        json.put("type", if (this is AfternoonNotificationWork) "evening" else "morning")
        json.put("geo", city.geoPosition.toString())
        json.put("unit", getUnitTempt(App.appContext))
        val gson = Gson()
        // Indexes 0 and 1 require at least two day forecasts; a shorter list throws
        // IndexOutOfBoundsException.
        val today = dayForecastList[0]
        json.put("narrative", today.narrative)
        json.put("Day", JSONObject(gson.toJson(today.day)))
        json.put("Moon", JSONObject(gson.toJson(today.moon)))
        json.put("Sun", JSONObject(gson.toJson(today.sun)))
        json.put("Night", JSONObject(gson.toJson(today.night)))

        // Tomorrow is reduced to rain probability, short phrase, narrative and temperature, and is
        // stored under "Tomorrow" as a JSON-encoded string.
        val tomorrow = JSONObject()
        tomorrow.put("RainProbability", dayForecastList[1].day.rainProbability)
        tomorrow.put("ShortPhrase", dayForecastList[1].day.shortPhrase)
        tomorrow.put("narrative", dayForecastList[1].narrative)
        tomorrow.put("Temperature", JSONObject(gson.toJson(dayForecastList[1].temperature)))
        json.put("Tomorrow", gson.toJson(tomorrow))

        return json.toString()
    }

    /**
     * With isEnglish true the narrative is returned unchanged; otherwise the text is built from
     * the shared currentForecast plus the hourly and health-care data.
     */
    fun createContentNotification(
        isEnglish: Boolean,
        isMorning: Boolean,
        narrative: String,
        hours: List<HourForecast>,
        breathing: HealthCare, drySkin: HealthCare
    ): String {
        return if (isEnglish) narrative else {
            val content = StringBuilder()
            var afternoon = false
            // Sentence-cases the weather text, e.g. "MOSTLY SUNNY" becomes "Mostly sunny,"; an
            // empty weatherText makes substring throw.
            content.append("${currentForecast.weatherText.substring(0, 1).uppercase(Locale.getDefault())}${currentForecast.weatherText.substring(1).lowercase(Locale.getDefault())},")

            // Morning text adds the UV description; for example, "Cloudy" with narrative "Rain
            // later" gives "Cloudy, <uv text>, rain later".
            if (isMorning) {
                content
                    .append(" ${getTextUV(currentForecast.uvIndex, App.appContext).lowercase(Locale.getDefault())},")
            }
            content.append(" " + narrative.lowercase(Locale.getDefault()))
            if (isMorning) {
                // Only the first 17:00 entry describes the afternoon
                for (forecast in hours) {
                    val time = getDateFromString(forecast.dateTime)
                    // Matching is on the time part only, so the first hourly entry at 17:00 in its
                    // own offset is used, whatever its date; later 17:00 entries are skipped by
                    // the flag.
                    if (time == "17:00" && !afternoon) {
                        content.append(
                            " \n" + App.appContext.getString(
                                R.string.afternoon
                            ) + ":"
                        )
                        content.append(" " + App.appContext.getString(R.string.temperature))
                        content.append(
                            " " + convertTempt(
                                App.appContext,
                                forecast.temperature.value
                            ) + ","
                        )
                        content.append(" " + forecast.wxPhraseLong)
                        afternoon = true
                    }
                }

                // The dry-skin note appears only in the morning and only for an index above 5; its
                // category is appended lowercased directly after the string resource, with no
                // added space.
                if (drySkin.indexNum > 5) {
                    content.append(" " + App.appContext.getString(R.string.dry_skin))
                    content.append(drySkin.category.lowercase())
                }
            }
            // The breathing warning is independent of time of day and applies to any index below
            // 5.
            if (breathing.indexNum < 5) {
                content.append(" " + App.appContext.getString(R.string.breathing_bad))
            }
            return content.toString()
        }
    }

    /**
     * Returns the "HH:mm" part of an ISO-8601 timestamp that carries an offset.
     */
    private fun getDateFromString(dateString: String): String {
        val dtf = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ssZZ")
        // withOffsetParsed keeps the offset from the string, so the hour is local to the forecast
        // location; for example, "…T07:05:00+02:00" gives "07:05" on any device.
        val dt = dtf.withOffsetParsed().parseDateTime(dateString)
        // Pads single-digit hours and minutes with a leading zero so results compare equal to
        // strings like "17:00".
        val hour = if (dt.hourOfDay < 10) "0${dt.hourOfDay}" else "${dt.hourOfDay}"
        val minutes = if (dt.minuteOfHour < 10) "0${dt.minuteOfHour}" else "${dt.minuteOfHour}"
        return "$hour:$minutes"
    }

    companion object {
        private const val NOTI_PUSH_CHANNEL = "noti_push_channel"
        /**
         * The push channel id used by notify; it is separate from the daily channel id that comes
         * from resources.
         */
        private const val CHANNEL_ID = "10213"
        /**
         * The fixed request code shared by every PendingIntent created in showNotification.
         */
        private const val PUSH_NEW_REQUEST_CODE = 56214
    }


}
