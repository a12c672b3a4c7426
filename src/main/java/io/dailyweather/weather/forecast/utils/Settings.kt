/*
 * Stores user preferences and one-time flags in Hawk key-value storage through top-level getter
 * and setter pairs that share one string key each. Every getter passes a default to Hawk.get, so
 * it returns that default until the matching setter has run. The two conversion helpers read the
 * stored unit on each call, so a unit change takes effect on the next conversion. The two ad
 * checks compare a stored Date with the current calendar day, and they only limit ads to once a
 * day if callers store the date after showing an ad.
 */
package io.dailyweather.weather.forecast.utils

import com.orhanobut.hawk.Hawk
import io.dailyweather.weather.forecast.core.api.ApiSource
import io.dailyweather.weather.forecast.view.activity.UnitTemperature
import java.text.DecimalFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

const val PREMIUM_BASIC = "premium_basic"
const val SPECIAL_OFFER = "special_offer"

/**
 * Reads true until setShowedPremiumBasicAfterSplash has run once, after which it stays false.
 */
val isShowedPremiumBasicAfterSplash: Boolean
    get() {
        return Hawk.get(PREMIUM_BASIC, true)
    }

fun setShowedPremiumBasicAfterSplash() {
    Hawk.put(PREMIUM_BASIC, false)
}


/**
 * Reads false until setShowedSpecialOffer stores true.
 */
val isShowedSpecialOffer: Boolean
    get() {
        return Hawk.get(SPECIAL_OFFER, false)
    }

fun setShowedSpecialOffer() {
    Hawk.put(SPECIAL_OFFER, true)
}


const val ICON_NOTIFICATION = "icon_notification"
const val SETTING_ICON_NOTIFICATION_TYPE_TEMPERATURE = 0
const val SETTINGS_ICON_NOTIFICATION_TYPE_CONDITIONS = 1

/**
 * Returns SETTINGS_ICON_NOTIFICATION_TYPE_CONDITIONS (1) when no type has been stored.
 */
fun getTypeIconNotification(): Int {
    return Hawk.get(ICON_NOTIFICATION, SETTINGS_ICON_NOTIFICATION_TYPE_CONDITIONS)
}

fun setTypeIconNotification(iconNotification: Int) {
    Hawk.put(ICON_NOTIFICATION, iconNotification)
}

const val TIME_DAILY_NOTIFICATION = "time_daily_notification"

fun setTimeDailyNotification(timeDailyNotification: String) {
    Hawk.put(TIME_DAILY_NOTIFICATION, timeDailyNotification)
}

/**
 * Returns the raw stored string, "8:00" by default; nothing here checks the format.
 */
fun getTimeDailyNotification(): String {
    return Hawk.get(TIME_DAILY_NOTIFICATION, "8:00")
}


const val UPDATE_FREQUENCY = "update_frequency"

/**
 * Returns 1800000 until setUpdateFrequency stores a value, so callers must use that same unit.
 */
fun getUpdateFrequency(): Long {
    return Hawk.get(UPDATE_FREQUENCY, 1800000L)
}

fun setUpdateFrequency(time: Long) {
    Hawk.put(UPDATE_FREQUENCY, time)
}


const val UNIT_SPEED = "unit_speed"

fun getUnitSpeed(): UnitSpeed {
    return Hawk.get(UNIT_SPEED, UnitSpeed.KMH)
}

fun setUnitSpeed(unitSpeed: UnitSpeed) {
    Hawk.put(UNIT_SPEED, unitSpeed)
}


const val UNIT_PRESSURE = "unit_pressure"

fun getUnitPressure(): UnitPressure {
    return Hawk.get(UNIT_PRESSURE, UnitPressure.MMHG)
}

fun setUnitPressure(unitPressure: UnitPressure) {
    Hawk.put(UNIT_PRESSURE, unitPressure)
}

/**
 * Treats the input as inHg, turns it into hPa, then scales it to the stored unit; for example,
 * 29.92 becomes 1013.21 hPa, which is about 759.97 with the default MMHG, while INHG returns the
 * input unchanged.
 */
fun convertValueForPressure(value: Float): Float {
    val hPa = value * 33.8639f
    var convertedValue = hPa
    when (getUnitPressure()) {
        UnitPressure.PSI -> convertedValue = hPa * 0.0145038f
        UnitPressure.MMHG -> convertedValue = hPa * 0.750062f
        UnitPressure.BAR -> convertedValue = hPa / 1000
        UnitPressure.MBAR -> convertedValue = hPa
        UnitPressure.KPA -> convertedValue = hPa * 0.1f
        UnitPressure.INHG -> return value
        else -> {}
    }
    return convertedValue
}


const val UNIT_DISTANCE = "unit_distance"

fun getUnitDistance(): UnitDistance{
    return Hawk.get(UNIT_DISTANCE, UnitDistance.KM)
}

fun setUnitDistance(unitDistance: UnitDistance) {
    Hawk.put(UNIT_DISTANCE, unitDistance)
}

/**
 * Treats the input as kilometres and formats the result to at most one decimal with no trailing
 * zero; for example, 10 with MI gives 10 / 1.60934 = 6.21, shown as "6.2", and 5.0 with KM gives
 * "5".
 */
fun convertValueForDistance(value: Float) : String{
    val format = DecimalFormat("#.#")
    var temp = value
    when(getUnitDistance())
    {
        UnitDistance.MI -> temp = value / 1.60934f
        UnitDistance.KM -> {}
    }
    return format.format(temp)
}


const val LAST_DAY_SHOW_ADS = "last_day_show_ads"

fun setLastDayShowAds(date: Date) {
    Hawk.put(LAST_DAY_SHOW_ADS, date)
}

/**
 * True when the stored date falls on a different day, month or year than now in the default time
 * zone; with nothing stored, Date(0) is used, so the first check returns true.
 */
fun canShowAdsAtHome(): Boolean{
    val lastDayShowAds = Calendar.getInstance()
    lastDayShowAds.time = Hawk.get(LAST_DAY_SHOW_ADS, Date(0))
    val today = Calendar.getInstance()
    return (lastDayShowAds[Calendar.DAY_OF_MONTH] != today[Calendar.DAY_OF_MONTH] ||
            lastDayShowAds[Calendar.MONTH] != today[Calendar.MONTH] ||
            lastDayShowAds[Calendar.YEAR] != today[Calendar.YEAR])
}


const val LAST_DAY_SHOW_ADS_ON_BACK = "last_day_show_ads_on_back"

fun setLastDayShowAdsOnBack(date: Date) {
    Hawk.put(LAST_DAY_SHOW_ADS_ON_BACK, date)
}

/**
 * Same day check as canShowAdsAtHome but under its own key, so the home limit and the back limit
 * are tracked separately.
 */
fun canShowAdsOnBack(): Boolean {
    val lastDayShowAds = Calendar.getInstance()
    lastDayShowAds.time = Hawk.get(LAST_DAY_SHOW_ADS_ON_BACK, Date(0))
    val today = Calendar.getInstance()
    return (lastDayShowAds[Calendar.DAY_OF_MONTH] != today[Calendar.DAY_OF_MONTH] ||
            lastDayShowAds[Calendar.MONTH] != today[Calendar.MONTH] ||
            lastDayShowAds[Calendar.YEAR] != today[Calendar.YEAR])
}


const val API_SOURCE = "api_source"

fun setApiSource(apiSource: ApiSource) {
    Hawk.put(API_SOURCE, apiSource)
}

/**
 * Falls back to WEATHER_CHANNEL when no source has been stored.
 */
val apiSource: ApiSource get() {
    return Hawk.get(API_SOURCE, ApiSource.WEATHER_CHANNEL)
}


const val USE_LANGUAGE_DEVICE = "use_language_device"

fun setUseLanguageDevice(useLanguageDevice: Boolean) {
    Hawk.put(USE_LANGUAGE_DEVICE, useLanguageDevice)
}

fun isUseLanguageDevice(): Boolean {
    return Hawk.get(USE_LANGUAGE_DEVICE, true)
}


const val CONFIG_LANGUAGE = "config_language"

/**
 * The fallback is read again on every access, so until setConfigLanguage runs, the value follows
 * the device's current default locale language.
 */
val configLanguage: String get() {
    return Hawk.get(CONFIG_LANGUAGE, Locale.getDefault().language)
}

fun setConfigLanguage(configLanguage: String) {
    Hawk.put(CONFIG_LANGUAGE, configLanguage)
}

const val UNIT_TEMP = "unit_temp"

/**
 * Returns the stored string as it is, "f" when setUnit has never run; setUnit writes the enum
 * constant's name.
 */
fun getUnit(): String{
    return Hawk.get(UNIT_TEMP, "f")
}

fun setUnit(unit: UnitTemperature){
    Hawk.put(UNIT_TEMP, unit.name)
}
