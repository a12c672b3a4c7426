/*
 * Pairs an id with a drawable resource id, which the DrawableRes annotation checks.
 */
package io.dailyweather.weather.forecast.core

import androidx.annotation.DrawableRes

class XmlWeather(
    var id: Int, @param:DrawableRes val xml: Int
)
