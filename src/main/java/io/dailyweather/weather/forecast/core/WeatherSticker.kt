package io.dailyweather.weather.forecast.core

/**
 * What the share-a-story cards show: the place, its weather and the card layouts to pick from.
 */
class WeatherSticker(
    var location: String,
    var temperature: String,
    var status: String,
    var date: String,
    var ts: Long,
    var data: ArrayList<XmlWeather>
)
