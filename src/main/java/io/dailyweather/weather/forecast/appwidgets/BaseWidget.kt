/*
 * Draws weather app widgets by choosing each widget's city, getting that city's forecast and
 * handing it to the subclass's getRemoteView. Control runs from onUpdate to getCurrentWeather and
 * then weatherInfo, with an optional GPS step in loadCityByLocation that may first change the
 * stored current city. When online, LoadGeoAsync stores fresh conditions and days in the
 * background and then calls weatherInfo with online set to false, which reads the database and
 * draws. Widget objects posted on EventBus reach getMessage, which binds a widget to a city and
 * reruns onUpdate. The mutable fields carry state between these steps, and city photos are cached
 * in memory by city key as they arrive asynchronously.
 */
package io.dailyweather.weather.forecast.appwidgets

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.location.Location
import android.location.LocationManager
import android.os.AsyncTask
import android.util.Log

import androidx.core.app.ActivityCompat

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.api.GoogleApiClient
import com.google.gson.Gson
import com.google.gson.JsonObject

import io.dailyweather.weather.forecast.core.City
import io.dailyweather.weather.forecast.core.CurrentForecast
import io.dailyweather.weather.forecast.core.DayForecast
import io.dailyweather.weather.forecast.core.GeoPositionNew
import io.dailyweather.weather.forecast.core.api.WeatherChannelApi
import io.dailyweather.weather.forecast.core.currentConditions
import io.dailyweather.weather.forecast.core.dayForecast
import io.dailyweather.weather.forecast.core.searchByGeocodeWeatherChanelApi
import io.dailyweather.weather.forecast.core.findFlickrPhotoByLocation
import io.dailyweather.weather.forecast.core.findSplashPhotoByLocation
import io.dailyweather.weather.forecast.ext.networkAvaiable
import io.dailyweather.weather.forecast.ext.loadBitmap
import io.dailyweather.weather.forecast.helper.DatabaseHelper
import io.dailyweather.weather.forecast.utils.getTypeResourceImage
import io.dailyweather.weather.forecast.utils.unit
import io.dailyweather.weather.forecast.utils.configLanguage

import java.util.Calendar
import java.util.TimeZone
import java.util.concurrent.TimeUnit

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Subclasses supply getRemoteViews, called at the start of every onUpdate, and getRemoteView,
 * which draws one widget from a current forecast, a day forecast, the widget and a time zone id.
 */
abstract class BaseWidget : AppWidgetProvider() {
    protected var TAG = "BaseWidget"
    protected val DURATION_HALF_MINUTE = TimeUnit.SECONDS.toMillis(30)
    protected var ACTION_UPDATE_TIME = "com.weather.alert.UPDATE_TIME"
    protected val REQUEST_CODE = 101
    /**
     * IANA zone id set by LoadGeoAsync when its location lookup succeeds; it is empty until then
     * and is passed to getRemoteView as it is.
     */
    protected var timeZoneId = ""
    /**
     * Set only by onUpdate with a non-null context; being lateinit, any method that runs before
     * that throws.
     */
    protected lateinit var context: Context
    private var mGoogleApiClient: GoogleApiClient? = null
    /**
     * Both forecasts are read in weatherInfo; currentForecast is overwritten on each read, while
     * dayForecast keeps its previous value when the city has no stored days.
     */
    protected var dayForecast: DayForecast? = null
    protected var currentForecast: CurrentForecast? = null
    protected var appWidgetManager: AppWidgetManager? = null
    /**
     * Ids from the last onUpdate; getMessage ignores widgets whose id is not in this array.
     */
    protected var appWidgetIds: IntArray? = null
    // The photo of the city of the widget being drawn, taken from photos, which keeps each city's by its key
    protected var bitmap: Bitmap? = null
    private val photos = HashMap<String, Bitmap>()
    /**
     * The widget currently being processed; getCurrentWeather, updateWeather and LoadGeoAsync each
     * reassign it.
     */
    protected var widget: Widget? = null
    private var calendar: Calendar? = null

    abstract fun getRemoteViews()
    abstract fun getRemoteView(widgetId: Int, currentForecast: CurrentForecast, dayForecast: DayForecast, widget: Widget,timeZoneId:String?)
    /**
     * A null context skips all work. A widget bound to another city is refreshed alone; otherwise
     * a GPS fix may update the current city before the widget is rebound to it.
     */
    override fun onUpdate(context: Context?, appWidgetManager: AppWidgetManager?, appWidgetIds: IntArray?) {
        super.onUpdate(context, appWidgetManager, appWidgetIds)
        if (context != null) {
            this@BaseWidget.context = context
            this.appWidgetManager = appWidgetManager
            this.appWidgetIds = appWidgetIds
            registerEventbus()

            Log.d(TAG, "onUpdate")
            getRemoteViews()
            // A widget bound to a city other than the current one is refreshed for that city only
            if (widget != null && widget?.city != DatabaseHelper.getInstance(context).currentCity()) {
                if (widget?.city != null) {
                    Log.d(TAG, "onUpdate 6")
                    weatherInfo(widget?.widgetId!!)
                }
                // Returning here keeps the GPS lookup from replacing this widget's city with the
                // device's city.
                return
            }
            Log.d(TAG, "onUpdate 2")
            // Both fine and coarse permissions and an enabled GPS provider are required; otherwise
            // the widget is drawn for the stored current city.
            if (hasPermissionsLocation() && isGpsEnable()) {
                Log.d(TAG, "onUpdate 3")
                val mLocationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
                // Only the cached last fix is read; no new location request is made.
                val location = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER)
                if (location != null){
                    Log.d(TAG, "onUpdate 4")
                    loadCityByLocation(context, location)
                }
            } else {
                Log.d(TAG, "onUpdate 5")
                getCurrentWeather(widget)
            }

        }
    }

    private fun isPlayServicesAvailable(): Boolean {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS
    }

    private fun hasPermissionsLocation() =
            ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED

    private fun isGpsEnable(): Boolean {
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
    }

    /**
     * The query is "latitude,longitude", for example "48.85,2.35". On success the current city is
     * written only when none is stored or its key differs. Both success and failure go on to
     * getCurrentWeather, so the widget is still drawn from the stored city.
     */
    private fun loadCityByLocation(context: Context, location: Location) {
        Log.d(TAG, "loadCityByLocation")
        searchByGeocodeWeatherChanelApi("${location.latitude},${location.longitude}", {
            val db = DatabaseHelper.getInstance(context)
            val city = db.currentCity()
            if (city == null) {
                db.updateCurrentCity(it)
            } else if (it.key != city.key) {
                db.updateCurrentCity(it)
            }
            getCurrentWeather(widget)
        }, {
            it.printStackTrace()
            getCurrentWeather(widget)
        })
    }

    /**
     * The check is needed because onUpdate runs many times and EventBus throws when the same
     * subscriber registers twice.
     */
    private fun registerEventbus() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    /**
     * Keeps the widget id but rebinds it to the database's current city; nothing happens for a
     * null widget or when no current city is stored.
     */
    internal fun getCurrentWeather(wdt: Widget?) {
        if (wdt == null) return
        val db = DatabaseHelper.getInstance(context)
        if (db.currentCity() != null) {
            widget = Widget(wdt.widgetId, db.currentCity()!!)
            weatherInfo(wdt.widgetId)
        }
    }

    /**
     * For example, posting Widget(7, city) while appWidgetIds is [3, 7] saves that city under the
     * key "7" and redraws; an id outside the array is ignored.
     */
    @Subscribe
    fun getMessage(widget: Widget) {
        appWidgetIds?.let {
            for (widgetId in it) {
                if (widgetId == widget.widgetId) {
                    DatabaseHelper.getInstance(context).insertWidgetCity(widgetId.toString(), widget.city)
                    updateWeather(widget)
                }
            }
        }
    }

    /**
     * The field is set before onUpdate so that the branch for a widget bound to a city other than
     * the current one picks it up.
     */
    private fun updateWeather(widget: Widget) {
        this.widget = widget
        onUpdate(context, appWidgetManager, appWidgetIds)
    }

    /**
     * Unregisters so that this provider no longer receives Widget events after its widgets are
     * removed.
     */
    override fun onDeleted(context: Context?, appWidgetIds: IntArray?) {
        super.onDeleted(context, appWidgetIds)
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * By default online follows networkAvaiable. Online, LoadGeoAsync fetches and stores data and
     * then calls back here with false; offline, drawing needs both a stored current forecast and
     * at least one stored day, for example days[0] when three are stored.
     */
    protected fun weatherInfo(widgetId: Int, online: Boolean = networkAvaiable(context)) {
        if (online) {
            loadCurrentWeather(widgetId)
        } else {
            // Offline, or once the online load has stored it: render from the stored forecast
            widget?.city?.key?.let {
                currentForecast = DatabaseHelper.getInstance(context).getCurrentForecastByCity(widget?.city?.key!!)
                if (DatabaseHelper.getInstance(context).getForecastDays(widget?.city!!.key).isNotEmpty())
                    dayForecast = DatabaseHelper.getInstance(context).getForecastDays(widget?.city!!.key)[0]
                // Null until a photo for this city has arrived in the cache, so a newly fetched
                // photo shows on a later draw.
                bitmap = photos[it]
                if (currentForecast != null && dayForecast != null)
                    getRemoteView(widgetId, currentForecast!!, dayForecast!!, widget!!, timeZoneId)
            }
            // Runs even when nothing was drawn, and it needs widget and its city key to be
            // non-null.
            loadImageCityFromDb()
        }
    }

    /**
     * Requires widget to be non-null.
     */
    private fun loadCurrentWeather(widgetId: Int) {
        LoadGeoAsync(widget!!, widgetId).execute()
    }

    /**
     * getTypeResourceImage chooses the order: true tries Splash first with Flickr as the fallback,
     * false the reverse. A hit stores the photo URL for the city, so later loads come from the
     * database, and it fills photos when the bitmap arrives. When both searches fail, only stack
     * traces are printed.
     */
    private fun loadImageCityOnline() {
        // The widget whose photo is searched, kept for the answers: the field moves on to other widgets
        val widget = this.widget
        if (networkAvaiable(context)) {
            if (getTypeResourceImage(context)) {
                findSplashPhotoByLocation(widget?.city!!, currentForecast?.weatherText, {
                    DatabaseHelper.getInstance(context).updateLocationPhoto(widget.city.key, it.urls.small)
                    context.loadBitmap(it.urls.small) { bitmap ->
                        photos[widget.city.key] = bitmap
                    }
                },
                        {
                            it.printStackTrace()
                            findFlickrPhotoByLocation(widget.city, {
                                DatabaseHelper.getInstance(context).updateLocationPhoto(widget.city.key, it.urlPhoto)
                                context.loadBitmap(it.urlPhoto) { bitmap ->
                                    photos[widget.city.key] = bitmap
                                }
                            },
                                    {
                                        it.printStackTrace()
                                    }
                            )
                        }
                )
            } else {
                findFlickrPhotoByLocation(widget?.city!!, {
                    DatabaseHelper.getInstance(context).updateLocationPhoto(widget.city.key, it.urlPhoto)
                    context.loadBitmap(it.urlPhoto) { bitmap ->
                        photos[widget.city.key] = bitmap
                    }
                },
                        {
                            it.printStackTrace()
                            findSplashPhotoByLocation(widget.city, currentForecast?.weatherText, {
                                DatabaseHelper.getInstance(context).updateLocationPhoto(widget.city.key, it.urls.small)
                                context.loadBitmap(it.urls.small) { bitmap ->
                                    photos[widget.city.key] = bitmap
                                }
                            },
                                    {
                                        it.printStackTrace()
                                    }
                            )
                        }
                )
            }

        }
    }

    /**
     * A non-empty stored URL is loaded directly; otherwise the photo is searched for online.
     */
    private fun loadImageCityFromDb() {
        val widget = this.widget
        if (DatabaseHelper.getInstance(context).getLocationPhoto(widget?.city?.key!!).isNotEmpty())
            context.loadBitmap(DatabaseHelper.getInstance(context).getLocationPhoto(widget.city.key)) {
                photos[widget.city.key] = it
            }
        else {
            loadImageCityOnline()
        }
    }

    /**
     * Stores the city's current conditions and days from the service, then resolves the city's
     * coordinates to a location point. Any failure, including a missing "v3-location-point" object
     * or a null geoPosition, yields null.
     */
    inner class LoadGeoAsync(private var widget: Widget, private var widgetId: Int) : AsyncTask<Void, Void, GeoPositionNew?>() {

        /**
         * Conditions and days are stored before the location lookup, so they stay saved even if
         * the lookup later fails. For example, unit "C" sends "h" and any other unit sends "e".
         */
        override fun doInBackground(vararg params: Void?): GeoPositionNew? {
            return try {
                val position = widget.city.geoPosition!!
                DatabaseHelper.getInstance(context).insertCurrentConditions(widget.city.key, currentConditions(position.latitude, position.longitude))
                DatabaseHelper.getInstance(context).insertForecastDays(widget.city.key, dayForecast(position.latitude, position.longitude)!!)
                // Unit system code sent to the API, depending on the temperature unit setting
                val metric = if (unit == "C") "h" else "e"

                val geo = WeatherChannelApi.getInstance().cityByCountryCode("${widget.city.geoPosition!!.latitude},${widget.city.geoPosition!!.longitude}", configLanguage, metric)
                        .execute().body()

                val newGeoLocation: JsonObject? = geo?.getAsJsonObject("v3-location-point")

                // Only the "location" member is parsed into GeoPositionNew.
                Gson().fromJson<GeoPositionNew>(newGeoLocation!!.get("location"), GeoPositionNew::class.java)

            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }

        /**
         * Runs on the main thread. The found coordinates and zone are written back into the city
         * and saved, and weatherInfo is forced offline so it draws from the database instead of
         * starting another network round.
         */
        override fun onPostExecute(result: GeoPositionNew?) {
            if (result != null) {
                widget.city.geoPosition!!.longitude = result.longitude
                widget.city.geoPosition!!.latitude = result.latitude
                this@BaseWidget.timeZoneId = result.ianaTimeZone
                DatabaseHelper.getInstance(context).updateCityInfo(widget.city)
            }
            // Then the stored forecast is drawn, in the city's zone when it was found
            this@BaseWidget.widget = widget
            weatherInfo(widgetId, false)
        }
    }

    /**
     * Pairs an app widget id with a city; both are mutable.
     */
    open class Widget(var widgetId: Int, var city: City)

    /**
     * Shifts the current time by the forecast's zone offset minus the device's raw offset. For
     * example, an offset of 10,800,000 ms on a device at UTC+1 (3,600,000 ms) gives now plus
     * 7,200,000 ms. rawOffset excludes daylight saving, and dayForecast must be non-null.
     */
    protected fun getLocationTime(): Long {
        return System.currentTimeMillis() + dayForecast!!.getTimeZoneOffset() - TimeZone.getDefault().rawOffset
    }
}
