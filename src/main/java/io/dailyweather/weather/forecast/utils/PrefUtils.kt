/*
 * Reads and writes the app's settings and alert bookkeeping through Android SharedPreferences,
 * with one getter and one setter per value. Each call opens a named preferences file by a literal
 * string and reads or writes one or two keys, so a getter sees what its setter stored only when
 * both use the same file name and key. Getters supply a default when a key is absent. Enum
 * settings are stored by constant name and rebuilt with valueOf. Setters use the core-ktx edit
 * block, which applies the change in memory at once and writes it to disk in the background.
 */
package io.dailyweather.weather.forecast.utils

import android.app.AlarmManager
import android.content.Context
import android.preference.PreferenceManager
import androidx.core.content.edit
import io.dailyweather.weather.forecast.R
import io.dailyweather.weather.forecast.utils.Preference.KEY_SHOW_ANIMATION_PULL_UP_CITY
import io.dailyweather.weather.forecast.view.activity.UnitTemperature
import io.dailyweather.weather.forecast.view.activity.UnitTypeTime
import io.dailyweather.weather.forecast.view.activity.UnitUpdateTime
import io.dailyweather.weather.forecast.view.activity.UnitWindSpeed
import io.dailyweather.weather.forecast.view.widget.Time

/**
 * Stores the constant's name rather than its ordinal, so reordering UnitTemperature keeps saved
 * choices, while renaming a constant makes getUnitTempt fail in valueOf.
 */
fun setUnitTempt(context: Context, unit: UnitTemperature) {
    val prefs = context.getSharedPreferences("UNIT_TEMPT", Context.MODE_PRIVATE)
    prefs.edit {
        putString("UNIT_TEMPT", unit.name)
    }
}

/**
 * Writes the display label and the enum name in one edit, so getNameUnitWindSpeed and
 * getUnitWindSpeed change together; the label is stored as given and is not checked against the
 * unit.
 */
fun setUnitWindSpeed(context: Context, nameUnit: String, unit: UnitWindSpeed) {
    val prefs = context.getSharedPreferences("UNIT_WIND_SPEED", Context.MODE_PRIVATE)
    prefs.edit {
        putString("NAME_UNIT_WIND_SPEED", nameUnit)
        putString("UNIT_WIND_SPEED", unit.name)
    }
}

/**
 * Here the label is derived rather than passed in: _12h stores the dialog_12h string and every
 * other value stores the _24h string, resolved with the context's resources at the time of the
 * call.
 */
fun setTimeSettings(context: Context, unit: UnitTypeTime) {
    val prefs = context.getSharedPreferences("UNIT_TYPE_TIME", Context.MODE_PRIVATE)
    prefs.edit {
        putString("UNIT_TYPE_TIME", unit.name)
        putString("NAME_UNIT_TYPE_TIME", context.getString(if (unit == UnitTypeTime._12h) R.string.dialog_12h else R.string._24h))
    }
}

/**
 * With nothing stored, the default is F when getCountryFromSystem returns exactly "us" and C
 * otherwise. That default is not saved, so it is recomputed on every call until setUnitTempt runs.
 * valueOf throws IllegalArgumentException for a stored name that matches no constant.
 */
fun getUnitTempt(context: Context): UnitTemperature {
    val prefs = context.getSharedPreferences("UNIT_TEMPT", Context.MODE_PRIVATE)
    val country = getCountryFromSystem(context)
    val name = prefs.getString(
        "UNIT_TEMPT",
        (if (country.equals("us")) UnitTemperature.F else UnitTemperature.C).name
    )
    return UnitTemperature.valueOf(name!!)
}

/**
 * The extension compiles to a static method with the same JVM signature as getUnitTempt(Context),
 * so it needs its own JVM name to avoid a clash.
 */
@JvmName("getUnitTemptOf")
fun Context.getUnitTempt(): UnitTemperature = getUnitTempt(this)

/**
 * Defaults to kmh, which matches the kmh label that getNameUnitWindSpeed returns when nothing is
 * stored.
 */
fun getUnitWindSpeed(context: Context): UnitWindSpeed {
    val prefs = context.getSharedPreferences("UNIT_WIND_SPEED", Context.MODE_PRIVATE)
    val name = prefs.getString("UNIT_WIND_SPEED", UnitWindSpeed.kmh.name)
    return UnitWindSpeed.valueOf(name!!)
}

/**
 * Defaults to the 24-hour format, in line with the _24h label that getNameTimeSettings falls back
 * to.
 */
fun getTimeSettings(context: Context): UnitTypeTime {
    val prefs = context.getSharedPreferences("UNIT_TYPE_TIME", Context.MODE_PRIVATE)
    val name = prefs.getString("UNIT_TYPE_TIME", UnitTypeTime._24h.name)
    return UnitTypeTime.valueOf(name!!)
}

fun getNameTimeSettings(context: Context): String? {
    val prefs = context.getSharedPreferences("UNIT_TYPE_TIME", Context.MODE_PRIVATE)
    return prefs.getString("NAME_UNIT_TYPE_TIME", context.getString(R.string._24h))
}

fun getNameUnitWindSpeed(context: Context): String? {
    val prefs = context.getSharedPreferences("UNIT_WIND_SPEED", Context.MODE_PRIVATE)
    return prefs.getString("NAME_UNIT_WIND_SPEED", context.getString(R.string.kmh))
}

/**
 * Writes nothing unless both values are present, so a null hour or minute leaves the previous time
 * in place; neither value is range-checked.
 */
fun setMorningTime(context: Context, hour: Int?, minutes: Int?) {
    if (hour != null && minutes != null) {
        val prefs = context.getSharedPreferences("MORNING", Context.MODE_PRIVATE)
        prefs.edit {
            putInt("MINUTE", minutes)
            putInt("HOUR", hour)
        }
    }
}

fun setAfternoonTime(context: Context, hour: Int?, minutes: Int?) {
    if (hour != null && minutes != null) {
        val prefs = context.getSharedPreferences("AFTERNOON", Context.MODE_PRIVATE)
        prefs.edit {
            putInt("MINUTE", minutes)
            putInt("HOUR", hour)
        }
    }
}

/**
 * Falls back to 6:00 when never set. MORNING and AFTERNOON are separate files that share the HOUR
 * and MINUTE key names.
 */
fun getMorningTime(context: Context): Time {
    val prefs = context.getSharedPreferences("MORNING", Context.MODE_PRIVATE)
    return Time(
        prefs.getInt("HOUR", 6),
        prefs.getInt("MINUTE", 0)
    )
}

/**
 * Falls back to 18:00 when nothing has been stored.
 */
fun getAfternoonTime(context: Context): Time {
    val prefs = context.getSharedPreferences("AFTERNOON", Context.MODE_PRIVATE)
    return Time(
        prefs.getInt("HOUR", 18),
        prefs.getInt("MINUTE", 0)
    )
}

fun setStatusNotification(context: Context, status: Boolean) {
    val prefs = context.getSharedPreferences("NOTIFICATION", Context.MODE_PRIVATE)
    prefs.edit {
        putBoolean("NOTIFICATION", status)
    }
}

/**
 * Notifications count as on until setStatusNotification(false) has been stored.
 */
fun getStatusNotification(context: Context): Boolean {
    val prefs = context.getSharedPreferences("NOTIFICATION", Context.MODE_PRIVATE)
    return prefs.getBoolean("NOTIFICATION", true)
}

/**
 * Unlike the other helpers, this pair uses the app's default preferences file and takes its key
 * from Preference. The flag reads true, so the animation shows, until it is set to false.
 */
fun isNeedShowAnimationPullUpCity(context: Context): Boolean {
    val prefs =
        PreferenceManager.getDefaultSharedPreferences(context)
    return prefs.getBoolean(KEY_SHOW_ANIMATION_PULL_UP_CITY, true)
}

fun setNeedShowAnimationPullUpCity(context: Context, needShow: Boolean) {
    val prefs =
        PreferenceManager.getDefaultSharedPreferences(context)
    prefs.edit().putBoolean(KEY_SHOW_ANIMATION_PULL_UP_CITY, needShow).apply()
}

fun setTimeUpdateWeatherCurrent(context: Context, time: Long) {
    val prefs = context.getSharedPreferences("TIME_SCHEDULE", Context.MODE_PRIVATE)
    // The title is the update_frequency label at the index of the time in update_frequency_value.
    val titles = context.resources.getStringArray(R.array.update_frequency)
    prefs.edit {
        putLong("TIME_SCHEDULE", time)
        // time must appear as its exact decimal string in update_frequency_value, and the two
        // arrays must list values and labels in the same order. For example, 3600000 needs the
        // entry "3600000". Otherwise indexOf returns -1, the array access throws inside the edit
        // block before apply runs, and neither key is saved.
        putString("TITLE_TIME_SCHEDULE", titles[context.resources.getStringArray(R.array.update_frequency_value).indexOf(time.toString())])
    }
}

/**
 * Defaults to AlarmManager.INTERVAL_HOUR, one hour in milliseconds, which matches the an_hour
 * title default below.
 */
fun getTimeUpdateWeatherCurrent(context: Context): Long {
    val prefs = context.getSharedPreferences("TIME_SCHEDULE", Context.MODE_PRIVATE)
    return prefs.getLong(
        "TIME_SCHEDULE",
        AlarmManager.INTERVAL_HOUR
    )
}

/**
 * Returns the label saved by setTimeUpdateWeatherCurrent, in the language that was in use when it
 * was called.
 */
fun getTitleUpdateWeatherCurrent(context: Context): String? {
    val prefs = context.getSharedPreferences("TIME_SCHEDULE", Context.MODE_PRIVATE)
    return prefs.getString("TITLE_TIME_SCHEDULE", context.getString(R.string.an_hour))
}

fun setTypeResourceImage(context: Context, isUnSplash: Boolean) {
    val prefs = context.getSharedPreferences("TYPE_IMAGE", Context.MODE_PRIVATE)
    prefs.edit {
        putBoolean("TYPE_IMAGE", isUnSplash)
    }
}

/**
 * Reads true when setTypeResourceImage has never run.
 */
fun getTypeResourceImage(context: Context): Boolean {
    val prefs = context.getSharedPreferences("TYPE_IMAGE", Context.MODE_PRIVATE)
    return prefs.getBoolean("TYPE_IMAGE", true)
}

/**
 * Stores the value under the key "LOAD_LOCATION" inside the wallpaper file. That file is separate
 * from the "LOAD_LOCATION" file used by setLoadLocation, so this string and that Boolean never
 * collide.
 */
fun setUpdateTimeWallpaper(context: Context, type: UnitUpdateTime) {
    val prefs =
        context.getSharedPreferences("wallpaper_checked_update_time_index", Context.MODE_PRIVATE)
    prefs.edit {
        putString("LOAD_LOCATION", type.name)
    }
}

/**
 * Given its own JVM name for the same signature reason as getUnitTemptOf.
 */
@JvmName("setUpdateTimeWallpaperOf")
fun Context.setUpdateTimeWallpaper(type: UnitUpdateTime) = setUpdateTimeWallpaper(this, type)

/**
 * Defaults to _6h; valueOf throws for a stored name that matches no constant.
 */
fun getUpdateTimeWallpaper(context: Context): UnitUpdateTime {
    val prefs =
        context.getSharedPreferences("wallpaper_checked_update_time_index", Context.MODE_PRIVATE)
    val name = prefs.getString(
        "LOAD_LOCATION",
        UnitUpdateTime._6h.name
    )
    return UnitUpdateTime.valueOf(name!!)
}

@JvmName("getUpdateTimeWallpaperOf")
fun Context.getUpdateTimeWallpaper(): UnitUpdateTime = getUpdateTimeWallpaper(this)

/**
 * The "LOAD_LOCATION" file also holds the alert counters, list positions, expiry and request times
 * written below, each under its own key; this flag reads false when unset.
 */
fun setLoadLocation(context: Context, isLoading: Boolean) {
    val prefs = context.getSharedPreferences("LOAD_LOCATION", Context.MODE_PRIVATE)
    prefs.edit {
        putBoolean("LOAD_LOCATION", isLoading)
    }
}

fun getLoadLocation(context: Context): Boolean {
    val prefs = context.getSharedPreferences("LOAD_LOCATION", Context.MODE_PRIVATE)
    return prefs.getBoolean("LOAD_LOCATION", false)
}

/**
 * Pairs with getRainAlertCurrent through the SHOW_NOTIFICATION_RAIN_ALERT key, even though the
 * names differ; the value reads 0 when unset.
 */
fun setRainAlertFifteenCurrent(context: Context, value: Int) {
    val prefs = context.getSharedPreferences("LOAD_LOCATION", Context.MODE_PRIVATE)
    prefs.edit {
        putInt("SHOW_NOTIFICATION_RAIN_ALERT", value)
    }
}

fun getRainAlertCurrent(context: Context): Int {
    val prefs = context.getSharedPreferences("LOAD_LOCATION", Context.MODE_PRIVATE)
    return prefs.getInt("SHOW_NOTIFICATION_RAIN_ALERT", 0)
}

fun setPositionAlert(context: Context, value: Int) {
    val prefs = context.getSharedPreferences("LOAD_LOCATION", Context.MODE_PRIVATE)
    prefs.edit {
        putInt("POSITON_IN_LIST_ALERT", value)
    }
}

fun getPositionAlert(context: Context): Int {
    val prefs = context.getSharedPreferences("LOAD_LOCATION", Context.MODE_PRIVATE)
    return prefs.getInt("POSITON_IN_LIST_ALERT", 0)
}

/**
 * Pairs with getPositionRainAlert through the POSITON_IN_LIST_RAIN_ALERT key.
 */
fun setPositionRainAlertFifteen(context: Context, value: Int) {
    val prefs = context.getSharedPreferences("LOAD_LOCATION", Context.MODE_PRIVATE)
    prefs.edit {
        putInt("POSITON_IN_LIST_RAIN_ALERT", value)
    }
}

fun getPositionRainAlert(context: Context): Int {
    val prefs = context.getSharedPreferences("LOAD_LOCATION", Context.MODE_PRIVATE)
    return prefs.getInt("POSITON_IN_LIST_RAIN_ALERT", 0)
}

fun setLoadDialogAlert(context: Context, value: Int) {
    val prefs = context.getSharedPreferences("LOAD_LOCATION", Context.MODE_PRIVATE)
    prefs.edit {
        putInt("LOAD_DIALOG_ALERT", value)
    }
}

fun getLoadDialogAlert(context: Context): Int {
    val prefs = context.getSharedPreferences("LOAD_LOCATION", Context.MODE_PRIVATE)
    return prefs.getInt("LOAD_DIALOG_ALERT", 0)
}

/**
 * Every expiry and request time in this file reads back as 0 until it is first stored.
 */
fun setExpireAlert(context: Context, value: Long) {
    val prefs = context.getSharedPreferences("LOAD_LOCATION", Context.MODE_PRIVATE)
    prefs.edit {
        putLong("TIME_EXPIRE_ALERT", value)
    }
}

fun getExpireAlert(context: Context): Long {
    val prefs = context.getSharedPreferences("LOAD_LOCATION", Context.MODE_PRIVATE)
    return prefs.getLong("TIME_EXPIRE_ALERT", 0)
}

fun setExpireRainAlertFifteen(context: Context, value: Long) {
    val prefs = context.getSharedPreferences("LOAD_LOCATION", Context.MODE_PRIVATE)
    prefs.edit {
        putLong("TIME_EXPIRE_RAIN_ALERT_FIFTEEN", value)
    }
}

fun getExpireRainAlertFifteen(context: Context): Long {
    val prefs = context.getSharedPreferences("LOAD_LOCATION", Context.MODE_PRIVATE)
    return prefs.getLong("TIME_EXPIRE_RAIN_ALERT_FIFTEEN", 0)
}

fun setExpireRainAlertDay(context: Context, value: Long) {
    val prefs = context.getSharedPreferences("LOAD_LOCATION", Context.MODE_PRIVATE)
    prefs.edit {
        putLong("TIME_EXPIRE_RAIN_ALERT_DAY", value)
    }
}

fun getExpireRainAlertDay(context: Context): Long {
    val prefs = context.getSharedPreferences("LOAD_LOCATION", Context.MODE_PRIVATE)
    return prefs.getLong("TIME_EXPIRE_RAIN_ALERT_DAY", 0)
}

/**
 * Its getter, getTimeRequestAlertFifteen, comes after the day-phrase pair below; both use
 * TIME_REQUEST_RAIN_ALERT_FIFTEEN.
 */
fun setTimeRequestAlertFifteen(context: Context, value: Long) {
    val prefs = context.getSharedPreferences("LOAD_LOCATION", Context.MODE_PRIVATE)
    prefs.edit {
        putLong("TIME_REQUEST_RAIN_ALERT_FIFTEEN", value)
    }
}

/**
 * Returns "" when no phrase has been stored.
 */
fun getTersePhraseRainAlertDay(context: Context): String {
    val prefs = context.getSharedPreferences("LOAD_LOCATION", Context.MODE_PRIVATE)
    return prefs.getString("TERSE_PHRASE_RAIN_ALERT_DAY", "")!!
}

fun setTersePhraseRainAlertDay(context: Context, value: String) {
    val prefs = context.getSharedPreferences("LOAD_LOCATION", Context.MODE_PRIVATE)
    prefs.edit {
        putString("TERSE_PHRASE_RAIN_ALERT_DAY", value)
    }
}

fun getTimeRequestAlertFifteen(context: Context): Long {
    val prefs = context.getSharedPreferences("LOAD_LOCATION", Context.MODE_PRIVATE)
    return prefs.getLong("TIME_REQUEST_RAIN_ALERT_FIFTEEN", 0)
}

/**
 * Despite its name, this writes the day key TIME_REQUEST_RAIN_ALERT_DAY, which
 * getTimeRequestRainAlert reads back.
 */
fun setTimeRequestRainAlert(context: Context, value: Long) {
    val prefs = context.getSharedPreferences("LOAD_LOCATION", Context.MODE_PRIVATE)
    prefs.edit {
        putLong("TIME_REQUEST_RAIN_ALERT_DAY", value)
    }
}

fun getTimeRequestRainAlert(context: Context): Long {
    val prefs = context.getSharedPreferences("LOAD_LOCATION", Context.MODE_PRIVATE)
    return prefs.getLong("TIME_REQUEST_RAIN_ALERT_DAY", 0)
}

/**
 * "TIME_PREF" is the same string as Preference.TIME; both times in this file read 0 until first
 * saved.
 */
fun saveTimeUpdateData(context: Context, value: Long) {
    val prefs = context.getSharedPreferences("TIME_PREF", Context.MODE_PRIVATE)
    prefs.edit {
        putLong("TIME_UPDATE_DATA", value)
    }
}

fun getTimeUpdateData(context: Context): Long {
    val prefs = context.getSharedPreferences("TIME_PREF", Context.MODE_PRIVATE)
    return prefs.getLong("TIME_UPDATE_DATA", 0)
}

/**
 * The key is spelled "TIME_SHOW_POPIP", the same value as Preference.TIME_SHOW_POPUP, so any code
 * that reads it must use that exact string.
 */
fun setTimeShowPopup(context: Context, value: Long) {
    val prefs = context.getSharedPreferences("TIME_PREF", Context.MODE_PRIVATE)
    prefs.edit {
        putLong("TIME_SHOW_POPIP", value)
    }
}

fun getTimeShowPopup(context: Context): Long {
    val prefs = context.getSharedPreferences("TIME_PREF", Context.MODE_PRIVATE)
    return prefs.getLong("TIME_SHOW_POPIP", 0)
}
