/*
 * Holds the string names of the preferences files and keys used by the PrefUtils helpers, plus one
 * Int constant. The helpers spell most names as literals and read only
 * KEY_SHOW_ANIMATION_PULL_UP_CITY from this object, so changing a value here does not move data
 * those helpers store.
 */
package io.dailyweather.weather.forecast.utils

object Preference {
    const val NUMBER_DAY = "NUMBER_DAY"
    /**
     * This value names the file that holds the update-data and popup times; it is not a key.
     */
    const val TIME = "TIME_PREF"

    const val UNIT_TEMPT = "UNIT_TEMPT"
    const val UNIT_WIND_SPEED = "UNIT_WIND_SPEED"
    const val NAME_UNIT_WIND_SPEED = "NAME_UNIT_WIND_SPEED"
    const val UNIT_TYPE_TIME = "UNIT_TYPE_TIME"
    const val NAME_UNIT_TYPE_TIME = "NAME_UNIT_TYPE_TIME"
    const val MORNING = "MORNING"
    const val AFTERNOON = "AFTERNOON"
    const val HOUR = "HOUR"
    const val MINUTE = "MINUTE"
    const val NOTIFICATION = "NOTIFICATION"
    /**
     * The only constant here that PrefUtils reads directly; it is used as a key in the default
     * preferences file.
     */
    const val KEY_SHOW_ANIMATION_PULL_UP_CITY = "animation_pull_up_city"


    const val WIDGET = "WIDGET";

    const val TIME_SCHEDULE = "TIME_SCHEDULE"
    const val TITLE_TIME_SCHEDULE = "TITLE_TIME_SCHEDULE"

    const val TYPE_IMAGE = "TYPE_IMAGE"

    const val REQUEST_CODE_OVER_SCREEN = 1752
    /**
     * Names the wallpaper file, in which the setting is stored under the LOAD_LOCATION key.
     */
    const val WALLPAPER_CHECKED_UPDATE_TIME_INDEX = "wallpaper_checked_update_time_index"
    const val WALLPAPER_UPDATE_TIME = "wallpaper_update_time"

    const val LOAD_LOCATION = "LOAD_LOCATION"
    const val LOAD_NOT_LOCATION_PERMISSION = "LOAD_NOT_LOCATION_PERMISSION"

    /**
     * Holds the same string as LOAD_LOCATION, so both constants refer to the same name.
     */
    const val LOAD_LOCATION_PERMISSION = "LOAD_LOCATION"
    const val LOAD_DIALOG_ALERT = "LOAD_DIALOG_ALERT"
    const val SHOW_ALERT_NOTIFICATION = "SHOW_NOTIFICATION_ALERT"
    const val TIME_EXPIRE_ALERT = "TIME_EXPIRE_ALERT"
    const val POSITON_IN_LIST_ALERT = "POSITON_IN_LIST_ALERT"

    const val SHOW_RAIN_ALERT_NOTIFICATION = "SHOW_NOTIFICATION_RAIN_ALERT"
    const val POSITON_IN_LIST_RAIN_ALERT = "POSITON_IN_LIST_RAIN_ALERT"
    const val TIME_EXPIRE_RAIN_ALERT_FIFTEEN = "TIME_EXPIRE_RAIN_ALERT_FIFTEEN"
    const val TIME_REQUEST_RAIN_ALERT_FIFTEEN = "TIME_REQUEST_RAIN_ALERT_FIFTEEN"
    const val TIME_EXPIRE_RAIN_ALERT_DAY = "TIME_EXPIRE_RAIN_ALERT_DAY"
    const val TERSE_PHRASE_RAIN_ALERT_DAY = "TERSE_PHRASE_RAIN_ALERT_DAY"
    const val TIME_REQUEST_RAIN_ALERT_DAY = "TIME_REQUEST_RAIN_ALERT_DAY"


    const val TIME_UPDATE_DATA = "TIME_UPDATE_DATA"
    /**
     * The value keeps the POPIP spelling that PrefUtils writes, even though the constant's name
     * says POPUP.
     */
    const val TIME_SHOW_POPUP = "TIME_SHOW_POPIP"

}
