/*
 * Lists the event kinds: unit and display-day setting changes, location and photo changes, and a
 * VIP state update.
 */
package io.dailyweather.weather.forecast.core

enum class EventsBus {
    CHANGE_SETTING_SHOW_WEATHER_DAYS,
    CHANGE_SETTING_UNIT_TEMPERATURE,
    CHANGE_SETTING_UNIT_PRESSURE,
    CHANGE_SETTING_UNIT_DISTANCE,
    CHANGE_SETTING_UNIT_TYPE_TIMER,
    CHANE_SETTING_UNIT_WIND_SPEED,
    CHANGE_CURRENT_LOCATION,
    CHANGE_PHOTO_LOCATION,
    CHANGE_PHOTO_GALLERY,
    UPDATE_VIP_STATE
}
