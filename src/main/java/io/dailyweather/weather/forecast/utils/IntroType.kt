/*
 * Lists three app-opening states that decide whether the intro appears.
 */
package io.dailyweather.weather.forecast.utils

enum class IntroType {
    FIST_OPEN,
    OPEN_APP_NOT_SHOW_INTRO,
    OPEN_APP_SHOW_INTRO
}
