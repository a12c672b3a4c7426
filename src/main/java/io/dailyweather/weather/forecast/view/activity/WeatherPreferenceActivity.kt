/*
 * Builds the weather settings screen: the activity hosts a preference fragment and starts a
 * wallpaper refresh from a button on a background thread. The fragment loads the settings XML,
 * then binds each preference by key to listeners that save choices through the shared settings
 * helpers. After a helper dialog closes, its callback re-runs the same init method so the summary
 * shows the stored value. The wallpaper switch enables the update-time entry and schedules or
 * cancels the wallpaper worker. On Android M and later the overlay switch follows the overlay
 * permission, and onResume checks it again after the user returns from system settings.
 */
package io.dailyweather.weather.forecast.view.activity

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.provider.Settings
import android.view.View
import android.widget.Button

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreferenceCompat

import com.zeugmasolutions.localehelper.LocaleAwareCompatActivity

import io.dailyweather.weather.forecast.App
import io.dailyweather.weather.forecast.BuildConfig
import io.dailyweather.weather.forecast.R
import io.dailyweather.weather.forecast.helper.DatabaseHelper
import io.dailyweather.weather.forecast.task.worker.WallpaperUpdateWorker
import io.dailyweather.weather.forecast.utils.PermissionUtils
import io.dailyweather.weather.forecast.utils.getTimeUpdateWeatherCurrent
import io.dailyweather.weather.forecast.utils.getUpdateTimeWallpaper
import io.dailyweather.weather.forecast.utils.setTimeSettings
import io.dailyweather.weather.forecast.utils.setUpdateTimeWallpaper
import io.dailyweather.weather.forecast.utils.showDialogConfigIconNotification
import io.dailyweather.weather.forecast.utils.showDialogConfigUpdateFrequency
import io.dailyweather.weather.forecast.utils.showDialogConfigWallpaperUpdateTime
import io.dailyweather.weather.forecast.utils.typeIconNotification
import io.dailyweather.weather.forecast.view.widget.Time
import io.dailyweather.weather.forecast.view.work.workutil.requestApiUpdateWallpaper

/**
 * Settings activity whose content area holds one WeatherPreferenceFragment under a toolbar.
 */
class WeatherPreferenceActivity : LocaleAwareCompatActivity() {
    private var TAG = "----->WeatherPreferenceActivity"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_weather_preference)
        // The toolbar's navigation icon runs the same path as the system back button.
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { onBackPressed() }
        // replace() rather than add() so the content container holds just one settings fragment.
        supportFragmentManager.beginTransaction().replace(R.id.content, WeatherPreferenceFragment()).commit()
    }

    /**
     * Does nothing unless the database helper and its current city both exist; otherwise the view,
     * which must be a Button, is updated and the request starts.
     */
    fun updateWallpaper(view: View) {
        var dbHelper = DatabaseHelper.getInstance(this)
        if (dbHelper != null && dbHelper.currentCity() != null) {
            // Safe to read with !! here because the same call returned non-null in the check
            // above.
            var currentCity = dbHelper.currentCity()!!
            (view as Button).apply {
                // Shows the processing text and disables the button, so further taps do nothing
                // until other code enables it again.
                text = this@WeatherPreferenceActivity.resources.getString(R.string.processing)
                isEnabled = false
            }

            // Runs the wallpaper request on a new thread so this click handler returns at once on
            // the main thread; the button is passed along with the city.
            Thread { requestApiUpdateWallpaper(this, currentCity, view) }.start()
        }
    }


    /**
     * Preference screen for the weather settings, built from R.xml.settings.
     */
    class WeatherPreferenceFragment : PreferenceFragmentCompat() {
        /**
         * Request code sent with the overlay settings intent in gotoPermissionsSetting.
         */
        private val REQUEST_CODE_OVERLAY_PERMISSION = 101
        /**
         * Lazy because requireContext() throws until the fragment is attached, so prefs can only
         * be read once it is.
         */
        private val config by lazy { PreferenceManager.getDefaultSharedPreferences(requireContext()) }
        /**
         * Kept as a field so onResume can set the overlay switch again after the user leaves the
         * screen.
         */
        private var switchPreference: SwitchPreferenceCompat? = null
        private var permission: Boolean = true
        /**
         * The XML must be loaded first, because every init method looks up its preference by key
         * and the !! lookups throw if a key is missing.
         */
        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            addPreferencesFromResource(R.xml.settings)
            initUnits()
            initUse24hFormat()
            initUpdateFrequency()
            initTimeUpdateWallpaper()
            initTimeDailyNotification()
            initIconNotification()
            initVersion()
        }

        private fun initUnits() {
            // Returning true marks the click as handled after opening the units screen.
            preferenceScreen.findPreference<Preference?>("units")!!.onPreferenceClickListener = Preference.OnPreferenceClickListener {
                startActivity(Intent(requireContext(), SettingUnitsActivity::class.java))
                true
            }
        }

        private fun initUse24hFormat() {
            // Returning true from the change listener lets the switch save its new value as well
            // as updating the time format setting.
            preferenceScreen.findPreference<Preference?>("use_24h_format")!!.onPreferenceChangeListener =
                    Preference.OnPreferenceChangeListener { preference, newValue ->
                        if (newValue as Boolean)
                            setTimeSettings(requireContext(), UnitTypeTime._24h)
                        else setTimeSettings(requireContext(), UnitTypeTime._12h)
                        true
                    }
        }

        /**
         * The stored frequency is turned to text and found in the values array, and the label at
         * the same position becomes the summary; if it is the third value, the third label from
         * update_frequency is shown.
         */
        fun initUpdateFrequency() {
            val updateFrequency = preferenceScreen.findPreference<Preference?>("update_frequency")!!
            val options = resources.getStringArray(R.array.update_frequency)
            val values = resources.getStringArray(R.array.update_frequency_value)
            val index = (values.indexOf(getTimeUpdateWeatherCurrent(requireContext()).toString()))
            updateFrequency.summary = options[index]
            updateFrequency.onPreferenceClickListener = Preference.OnPreferenceClickListener {
                // The dialog callback calls this method again, so the summary and listener are
                // rebuilt from the newly stored frequency.
                requireContext().showDialogConfigUpdateFrequency {
                    initUpdateFrequency()
                }
                true
            }
        }

        fun initIconNotification() {
            val iconNotification = preferenceScreen.findPreference<Preference?>("icon_status_bar")!!
            // typeIconNotification is used as a direct index into the icon label array, so its
            // values must stay within that array.
            iconNotification.summary = (requireContext().resources.getStringArray(R.array.settings_icon_notification))[typeIconNotification]
            iconNotification.onPreferenceClickListener = Preference.OnPreferenceClickListener {
                requireContext().showDialogConfigIconNotification {
                    initIconNotification()
                }
                true
            }

        }

        fun initTimeUpdateWallpaper() {
            val onWallpaper = preferenceScreen.findPreference<Preference?>("update_wallpaper")!!
            val timeUpdateWallpaper = preferenceScreen.findPreference<Preference?>("time_update_wallpaper")!!
            val options = resources.getStringArray(R.array.update_time)
            // Order must match the labels in R.array.update_time, because the same index picks the
            // summary: a stored UnitUpdateTime._12h gives index 1 and the second label.
            val values = arrayOf(UnitUpdateTime._6h, UnitUpdateTime._12h, UnitUpdateTime._24h, UnitUpdateTime.AUTO)
            val index = (values.indexOf(getUpdateTimeWallpaper(requireContext())))
            timeUpdateWallpaper.summary = options[index]
            // The time entry can only be used while the saved wallpaper switch is on; it counts as
            // off when never saved.
            timeUpdateWallpaper.isEnabled = PreferenceManager.getDefaultSharedPreferences(context)
                    .getBoolean("update_wallpaper", false)
            // Turning the switch on starts the wallpaper schedule again and turning it off cancels
            // the job; the enabled state of the time entry follows.
            onWallpaper.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { preference, newValue ->
                val enable = newValue as Boolean
                if (enable) {
                    timeUpdateWallpaper.isEnabled = true
                    WallpaperUpdateWorker.resetSchedule()
                } else {
                    timeUpdateWallpaper.isEnabled = false
                    WallpaperUpdateWorker.cancelJob()
                }
                true
            }
            timeUpdateWallpaper.onPreferenceClickListener = Preference.OnPreferenceClickListener {
                requireContext().showDialogConfigWallpaperUpdateTime {
                    // The stored time is read inside the dialog callback, after the dialog has
                    // handled the user's choice.
                    val timeCurrent = getUpdateTimeWallpaper(requireContext())
                    initTimeUpdateWallpaper()
                    // AUTO cancels the worker job, while 6h, 12h or 24h reset its schedule.
                    if (timeCurrent != UnitUpdateTime.AUTO) WallpaperUpdateWorker.resetSchedule()
                    else WallpaperUpdateWorker.cancelJob()
                }
                true
            }
        }


        private fun initTimeDailyNotification() {
            // Found by key and cast to SwitchPreferenceCompat so its checked state and default can
            // be set directly.
            switchPreference = findPreference<Preference>("unlocked_notification") as SwitchPreferenceCompat
            if (switchPreference != null) {
                // From M on, the switch shows whether overlay drawing is allowed; on older
                // versions it shows the saved value, which counts as true when never saved.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    switchPreference!!.setDefaultValue(PermissionUtils.canDrawOverlays(App.appContext))
                    switchPreference!!.isChecked = PermissionUtils.canDrawOverlays(App.appContext);
                } else {
                    if (PreferenceManager.getDefaultSharedPreferences(context)
                                    .getBoolean("unlocked_notification", true)) {
                        switchPreference!!.setDefaultValue(true)
                        switchPreference!!.isChecked = true
                    } else {
                        switchPreference!!.setDefaultValue(false)
                        switchPreference!!.isChecked = false
                    }
                }
            }
            // The listener always returns true, so the switch keeps the new value even while the
            // user is away in system settings; onResume then sets it to match the permission.
            switchPreference?.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { preference, newValue ->
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    val enable = newValue as Boolean
                    if (enable) {
                        if (enable) {
                            // Without the overlay permission, send the user to the system settings to grant it
                            if (!PermissionUtils.canDrawOverlays(App.appContext)) {
                                // The package: URI opens this app's own entry in the overlay
                                // permission settings.
                                val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:${App.appContext.packageName}"))
                                startActivity(intent)
                            } else {
                                switchPreference!!.setDefaultValue(newValue)
                                switchPreference!!.setDefaultValue(newValue)
                            }
                        } else {
                            switchPreference!!.setDefaultValue(newValue)
                            switchPreference!!.setDefaultValue(newValue)
                        }
                    }
                } else {
                    val enable = newValue as Boolean
                    if (enable) {
                        if (enable) {
                            switchPreference!!.setDefaultValue(newValue)
                            switchPreference!!.setDefaultValue(newValue)
                        } else {
                            switchPreference!!.setDefaultValue(newValue)
                            switchPreference!!.setDefaultValue(newValue)
                        }
                    }
                }
                true
            }

        }

        private fun initFeedback() {
        }

        /**
         * Opens this app's overlay permission page and tags the launch with
         * REQUEST_CODE_OVERLAY_PERMISSION.
         */
        private fun gotoPermissionsSetting() {
            val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:${requireContext().packageName}"))
            startActivityForResult(intent, REQUEST_CODE_OVERLAY_PERMISSION)
        }

        /**
         * Pads hour and minute to two digits: hour 7, minute 5 gives "07:05", and hour 14, minute
         * 30 gives "14:30".
         */
        private fun getTimeLabel(time: Time): String {
            return (if (time.hour < 10) "0${time.hour}" else time.hour.toString()) + ":" + if (time.minute < 10) "0${time.minute}" else time.minute
        }


        private fun initVersion() {
            // The safe call leaves the screen unchanged if no "version" key exists; otherwise the
            // summary is the build's version name.
            preferenceScreen.findPreference<Preference>("version")?.summary = BuildConfig.VERSION_NAME
        }

        private fun showDialogUpdateTime() {
            val updateTime = getUpdateTimeWallpaper(requireContext())
            val items = arrayOf<CharSequence>(getString(R.string.six_hour), getString(R.string.hour_12),
                    getString(R.string.hour_24), getString(R.string.when_weather_change))
            // Maps the stored update time to the option index; any value other than 6h, 12h or 24h
            // selects the fourth option.
            var checkedItem = when (updateTime) {
                UnitUpdateTime._6h -> 0
                UnitUpdateTime._12h -> 1
                UnitUpdateTime._24h -> 2
                else -> 3
            }

            val builder = AlertDialog.Builder(requireContext())
            builder.setTitle("Wallpaper update time")
            // A single-choice list does not close the dialog on a tap, so each tap saves at once,
            // and only when it differs from the value read as the dialog opened.
            builder.setSingleChoiceItems(items, checkedItem) { dialog, which ->
                when (which) {
                    0 -> if (updateTime != UnitUpdateTime._6h) {
                        setUpdateTimeWallpaper(requireContext(), UnitUpdateTime._6h)
                    }
                    1 -> if (updateTime != UnitUpdateTime._12h) {
                        setUpdateTimeWallpaper(requireContext(), UnitUpdateTime._12h)
                    }
                    2 -> if (updateTime != UnitUpdateTime._24h) {
                        setUpdateTimeWallpaper(requireContext(), UnitUpdateTime._24h)
                    }
                    else -> if (updateTime != UnitUpdateTime.AUTO) {
                        setUpdateTimeWallpaper(requireContext(), UnitUpdateTime.AUTO)
                    }
                }
                checkedItem = which
            }
            builder.show()
        }

        /**
         * Runs on return from the overlay settings page, so on M and later the switch is set again
         * from the current permission.
         */
        override fun onResume() {
            super.onResume()
            if (switchPreference != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    switchPreference!!.setDefaultValue(PermissionUtils.canDrawOverlays(App.appContext))
                    switchPreference!!.isChecked = PermissionUtils.canDrawOverlays(App.appContext);

                } else {
                    if (PreferenceManager.getDefaultSharedPreferences(context)
                                    .getBoolean("unlocked_notification", true)) {
                        switchPreference!!.setDefaultValue(true)
                        switchPreference!!.isChecked = true
                    } else {
                        switchPreference!!.setDefaultValue(false)
                        switchPreference!!.isChecked = false
                    }
                }
            }
        }
    }

}
