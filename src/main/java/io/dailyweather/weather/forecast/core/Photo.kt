package io.dailyweather.weather.forecast.core

/**
 * A Flickr search hit; urlPhoto follows Flickr's static image address pattern.
 */
class Photo(var id: String, var owner: String, var secret: String, var server: String, var farm: Int, var title: String) {
    val urlPhoto: String
        get() = serviceUrl("https://live.staticflickr.com/") + "$server/${id}_$secret.jpg"
}
