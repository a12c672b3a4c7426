/*
 * Shows the weather for the device's current city. Once fine and coarse location permission are
 * granted, it registers for GPS and network fixes and also reads the last known location. The
 * first fix becomes a "lat,lon" geocode search. When the result's key differs from the stored
 * current city, that result is stored in DatabaseHelper, shown and posted on EventBus, and then
 * the weather service and an immediate ServiceRequestWorker job follow. With no stored city and no
 * fix, a search by the time-zone city name fills the city in. Denied permissions lead to dialogs
 * that either re-request them or open the app settings, and onDestroy cancels the job, the
 * location updates and the dialog.
 */
package io.dailyweather.weather.forecast.view.fragment

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.provider.Settings
import android.util.Log
import android.widget.RelativeLayout

import androidx.core.app.ActivityCompat
import androidx.core.content.PermissionChecker

import com.afollestad.materialdialogs.MaterialDialog

import io.dailyweather.weather.forecast.App
import io.dailyweather.weather.forecast.R
import io.dailyweather.weather.forecast.core.EventsBus
import io.dailyweather.weather.forecast.core.searchByGeocodeWeatherChanelApi
import io.dailyweather.weather.forecast.core.searchByNameWeatherChanelApi
import io.dailyweather.weather.forecast.helper.DatabaseHelper
import io.dailyweather.weather.forecast.service.WeatherService
import io.dailyweather.weather.forecast.task.worker.ServiceRequestWorker

import org.greenrobot.eventbus.EventBus

class CurrentCityWeatherFragment : CityWeatherFragment(), LocationListener {

    /**
     * Whether both location permissions were held at onCreate. onResume compares against it so it
     * can fetch a location once they are granted later, for example from the settings page.
     */
    private var firstCheckerPermission: Boolean = false
    /**
     * Set only inside getLocalGpsLocation when no fix is held yet, so onDestroy checks
     * isInitialized before using it.
     */
    private lateinit var mLocationManager: LocationManager
    /**
     * The fix used for lookups. Once it is set, onLocationChanged ignores further updates and
     * uploadCityByName does nothing.
     */
    private var mLocation: Location? = null
    var TAG = "CurrentCityWeatherFragment"
    private var materialDialog: MaterialDialog? = null
    override val isCurrentCity: Boolean
        get() = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.e("____________________", "CurrentCityWeatherFragment")
        // Captured before checkPermission so that onResume can tell permissions granted later from
        // ones held from the start.
        firstCheckerPermission = hasPermissionsLocation()
        checkPermission()
        // Runs after checkPermission, which may already have set mLocation from a last known
        // location; in that case uploadCityByName skips the name search.
        if (DatabaseHelper.getInstance(requireContext()).currentCity() == null) {
            uploadCityByName()
        }
    }

    private fun isGpsEnable(): Boolean {
        val locationManager = requireContext().getSystemService(Context.LOCATION_SERVICE) as LocationManager?
        return locationManager!!.isProviderEnabled(LocationManager.GPS_PROVIDER)
    }

    /**
     * Uses the stored current city instead of extras. With none stored yet, city is left as it is
     * until a geocode or name search supplies one.
     */
    override fun initCityFromExtras() {
        val helper = DatabaseHelper.getInstance(requireContext())
        val currentCity = helper.currentCity()

        if (currentCity != null) {
            city = currentCity
            helper.getFifteenMinutes(currentCity.key)
        }
    }

    /**
     * Set when a geocode search starts, and cleared by onRefresh and by CityUploadResultHandler.
     */
    internal var isLoading = false

    /**
     * The fix is sent as "latitude,longitude": latitude 52.52 and longitude 13.405 give
     * "52.52,13.405". The search is kept through addSubscription.
     */
    private fun loadCityByLocation(location: Location) {
        isLoading = true
        addSubscription(
                searchByGeocodeWeatherChanelApi(
                        "${location.latitude},${location.longitude}",
                        { city ->
                            val helper = DatabaseHelper.getInstance(requireContext())
                            val currentCity = helper.currentCity()
                            // Only a city with a new key replaces the stored one, so repeated
                            // fixes in the same city neither repost the event, restart the service
                            // nor reschedule the worker.
                            if (currentCity == null || city.key != currentCity.key) {
                                helper.updateCurrentCity(city)
                                this.city = city
                                EventBus.getDefault().post(EventsBus.CHANGE_CURRENT_LOCATION)
                                focusOnView()
                                val prefs = PreferenceManager.getDefaultSharedPreferences(requireContext())
                                // The notification preference defaults to true, so the service
                                // starts unless the user turned it off.
                                if (prefs.getBoolean("fixed_notification", true)) {
                                    Log.d("---->Home", "fixed_notification true")
                                    initService()
                                }
                                // Schedules ServiceRequestWorker immediately for the new city;
                                // onDestroy cancels it.
                                ServiceRequestWorker.scheduleJobNow()
                            }
                        },
                        { it.printStackTrace() }
                )
        )
    }

    /**
     * Called after a new current city is set, both here and from CityUploadResultHandler, to
     * display it.
     */
    internal fun focusOnView() {
        showCity()
    }

    internal fun initService() {
        // Runs right after a fix stores the current city, before its forecast is cached: the
        // service shows it on ServiceRequestWorker's broadcast. A failed start is only logged.
        if (!WeatherService.isPlaying()) {
            try {
                requireContext().startService(Intent(requireContext(), WeatherService::class.java))
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        ServiceRequestWorker.cancelJob()
        // The isInitialized check is needed because the manager is never created when permission
        // was denied, and touching an uninitialized lateinit would throw.
        if (this::mLocationManager.isInitialized) mLocationManager.removeUpdates(this)
        // Dismisses a dialog that is still showing so it does not outlive the fragment.
        materialDialog?.dismiss()
    }

    private fun uploadCityByName() {
        // Without a fix yet, the city of the device's time zone stands in until one comes.
        if (mLocation == null) addSubscription(searchByNameWeatherChanelApi("YOUR_WEATHER_API_KEY",
            java.util.TimeZone.getDefault().id.substringAfterLast('/').replace('_', ' '), CityUploadResultHandler(this, null), CityUploadErrorHandler))
    }

    /**
     * Rationale dialog for a denial the user can still be asked about again. Its allow button
     * reruns checkPermission, which raises the system request again. The dialog is kept in
     * materialDialog so that later results and onDestroy can find it.
     */
    fun onDeniedLocationPermission() {

        materialDialog = MaterialDialog(requireContext()).apply {
            message(R.string.message_need_permission_location)
            positiveButton(R.string.allow_access) {
                checkPermission()
            }
            negativeButton(R.string.cancel)
            show()
        }
    }

    /**
     * For a denial that can no longer be asked about, the allow button opens the app's settings
     * page instead, and onResume picks up a grant made there.
     */
    fun onLocationPermissionSetting() {
        materialDialog = MaterialDialog(requireContext()).apply {
            message(R.string.message_need_permission_location)
            positiveButton(R.string.allow_access) {
                gotoPermissionsSetting()
            }
            negativeButton(R.string.cancel)
            show()
        }
    }

    /**
     * Builds a "package:<packageName>" URI so the system opens this app's details page, where
     * permissions can be switched on.
     */
    fun gotoPermissionsSetting() {
        val intent = Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        val uri: Uri = Uri.fromParts("package", requireContext().packageName, null);
        intent.setData(uri);
        requireContext().startActivity(intent);
    }

    /**
     * Opens the system screen for turning location services on.
     */
    fun gotoLocationSetting() {
        requireContext().startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
    }

    /**
     * True only when both fine and coarse location are granted.
     */
    private fun hasPermissionsLocation(): Boolean {
        return ActivityCompat.checkSelfPermission(requireContext(),
            Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(requireContext(),
                    Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * From API 23 permissions are granted at runtime, so they are requested with
     * REQUEST_CHECK_SETTINGS and the answer arrives in onRequestPermissionsResult. Below API 23
     * they come with installation, and location is read directly.
     */
    private fun checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (PermissionChecker.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION) ==
                PermissionChecker.PERMISSION_GRANTED && PermissionChecker.checkSelfPermission(requireContext(),
                    Manifest.permission.ACCESS_COARSE_LOCATION) == PermissionChecker.PERMISSION_GRANTED) {
                getLocalGpsLocation()
            } else {
                requestPermissions(arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION), REQUEST_CHECK_SETTINGS)
            }
        } else {
            getLocalGpsLocation()
        }
    }


    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>,
                                            grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        Log.e(TAG, "onRequestPermissionsResult")
        if (requestCode == REQUEST_CHECK_SETTINGS) {
            Log.e(TAG, "REQUEST_CHECK_SETTINGS")
            // Each permission is handled in turn, so when both are denied only the first opens a
            // dialog; the second finds it showing and does nothing.
            for (i in permissions.indices) {
                // Denied, but a rationale may still be shown, so the user can be asked again and
                // the re-request dialog is used.
                if (grantResults[i] == PackageManager.PERMISSION_DENIED
                    && shouldShowRequestPermissionRationale(permissions[i])) {
                    if (materialDialog != null) {
                        if (!materialDialog!!.isShowing) {
                            // COUNT_OPEN_APP is set to 0 on any denial and to 1 on a grant.
                            App.dataStore.putInt("COUNT_OPEN_APP", 0)
                            onDeniedLocationPermission()
                        }
                    } else {
                        App.dataStore.putInt("COUNT_OPEN_APP", 0)
                        onDeniedLocationPermission()
                    }
                } else if (grantResults[i] == PackageManager.PERMISSION_DENIED &&
                           !shouldShowRequestPermissionRationale(permissions[i])) {
                    Log.e(TAG, shouldShowRequestPermissionRationale(permissions[i]).toString())
                    if (materialDialog != null) {
                        if (!materialDialog!!.isShowing) {
                            onLocationPermissionSetting()
                            App.dataStore.putInt("COUNT_OPEN_APP", 0)
                        }
                    } else {
                        onLocationPermissionSetting()
                        App.dataStore.putInt("COUNT_OPEN_APP", 0)
                    }

                }
                // Runs once per granted permission, so granting both reads the location twice.
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    getLocalGpsLocation()
                    App.dataStore.putInt("COUNT_OPEN_APP", 1)
                }
            }
        }
    }

    companion object {
        /**
         * Request code for the permission request, matched in onRequestPermissionsResult.
         */
        const val REQUEST_CHECK_SETTINGS = 1
        /**
         * 1000 * 60 * 10 = 600000 ms.
         */
        const val UPDATE_INTERVAL = (1000 * 60 * 10).toLong() // 10 minutes

        /* The fastest rate for active location updates. Updates will never be more frequent
         * than this value   in milliseconds
         */
        const val FASTEST_INTERVAL: Long = 1000 // 1 sec
    }


    /**
     * Registers for GPS updates only while no fix is held. Then, when the view has no
     * R.id.location layout, it registers for network updates and takes the GPS last known
     * location, with the network last known location as the fallback. Updates use 0 ms and 0 m, so
     * every fix reaches onLocationChanged.
     */
    private fun getLocalGpsLocation() {

        if (mLocation == null) {
            mLocationManager = requireContext().getSystemService(Context.LOCATION_SERVICE) as LocationManager

            // Returns only when both permissions are missing. With just one granted, the requests
            // below go ahead and may throw the SecurityException caught there.
            if (ActivityCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_COARSE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED) {
                return
            }
            try {
                // try GPS to get location
                mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0.0f, this)
            } catch (ex: SecurityException) {
                Log.i(TAG, "fail to request location update, ignore", ex)
            } catch (ex: IllegalArgumentException) {
                Log.d(TAG, "provider does not exist " + ex.message)
            }

        }

        // A null view, as when this runs from onCreate, also passes this check.
        if (this.view?.findViewById<RelativeLayout>(R.id.location) == null) {
            try {
                // try NETWORK_PROVIDER to get location
                mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                        0,
                        0.0f,
                        this)

            } catch (ex: SecurityException) {
                Log.i(TAG, "fail to request location update, ignore", ex)
            } catch (ex: IllegalArgumentException) {
                Log.d(TAG, "provider does not exist " + ex.message)
            }

        }

        if (this.view?.findViewById<RelativeLayout>(R.id.location) == null) {
            mLocation = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER)
        }

        if (mLocation == null) {
            mLocation = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)

        }

        isGpsEnable()


        // A last known location is looked up at once instead of waiting for onLocationChanged,
        // which then ignores fixes because mLocation is set.
        if (mLocation != null) {
            loadCityByLocation(mLocation!!)
        }

        val helper = DatabaseHelper.getInstance(requireContext())
        val currentCity = helper.currentCity()

        // Starts the weather service only when a forecast for the stored city is already cached
        // and the service is not running.
        if (currentCity != null) {
            val curDBForecast = helper.getCurrentForecastByCity(currentCity.key)

            if (curDBForecast != null) {

                val intent = Intent(requireContext(), WeatherService::class.java)
                // run service
                if (!WeatherService.isPlaying()) {
                    try {
                        requireContext().startService(intent)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }


    /**
     * Clears the loading flag and repeats the geocode search for the held fix; without a fix only
     * the superclass refresh runs.
     */
    override fun onRefresh() {
        super.onRefresh()
        this.isLoading = false
        if (mLocation != null) {
            loadCityByLocation(mLocation!!)
        }
    }

    /**
     * Reads the location when permissions were missing at onCreate and are granted now. Each later
     * resume does the same, since firstCheckerPermission keeps its onCreate value.
     */
    override fun onResume() {
        super.onResume()
        val hasPermissionsLocation = hasPermissionsLocation()
        if (hasPermissionsLocation) {
            if (firstCheckerPermission != hasPermissionsLocation) {
                getLocalGpsLocation()

            }
        }
    }

    /**
     * Provider changes are ignored; only fixes delivered to onLocationChanged are used.
     */
    override fun onProviderDisabled(provider: String) {
    }

    override fun onProviderEnabled(provider: String) {
    }

    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {

    }

    /**
     * Only the first fix is used. Later updates still arrive but change nothing while mLocation is
     * set, and the listener stays registered until onDestroy.
     */
    override fun onLocationChanged(location: Location) {
        if (mLocation == null) {
            mLocation = location
            loadCityByLocation(mLocation!!)
        }
    }

}
