/*
 * Exercises the network layer against the StandIn server started before each test: city search by
 * name and by coordinates, photo searches on two services, unit conversions in the current, hourly
 * and daily loads, health indices, and what an error answer turns into. Callback-style calls store
 * their results in local variables, which awaitMain polls. currentConditions, hourForecast,
 * dayForecast and the loader return their results directly. Error callbacks in the success tests,
 * and success callbacks in the failure test, throw, so a call that ends on the wrong path never
 * sets the value being awaited.
 */
package io.dailyweather.weather.forecast.core

import io.dailyweather.weather.forecast.StandIn
import io.dailyweather.weather.forecast.awaitMain
import io.dailyweather.weather.forecast.core.api.WeatherChannelApi
import io.dailyweather.weather.forecast.utils.apiSource
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.HttpURLConnection
import java.net.URL
import kotlin.math.abs

@RunWith(RobolectricTestRunner::class)
class ApiCallerTest {

    @Before
    fun server() {
        StandIn.start()
    }

    @Test
    fun searchByNameFindsTheCitiesAndNoneForAnUnknownName() {
        var found: List<City>? = null
        searchByNameWeatherChanelApi("YOUR_WEATHER_API_KEY", "Paris", { found = it }, { throw it })
        awaitMain { found != null }
        // The loose checks let the server return more than one Paris, in any order.
        assertTrue(found!!.size >= 2)
        assertTrue(found!!.all { it.localizedName.startsWith("Paris") && it.key.isNotEmpty() })
        assertTrue(found!!.any { it.countryCode == "FR" && abs(it.geoPosition!!.latitude - 48.86f) < 0.1f })
    }

    @Test
    fun aFailedSearchReachesTheCallersOnError() {
        // the service answers an error for a name it doesn't know, coordinates off the globe and an empty photo query
        val failed = mutableListOf<String>()
        val nowhere = io.dailyweather.weather.forecast.city("p0", "Nowhere").copy(administrativeArea = AdministrativeArea("", ""))
        searchByNameWeatherChanelApi("YOUR_WEATHER_API_KEY", "Qwxzyplok", { throw AssertionError(it) }, { failed += "name" })
        // Coordinates are sent as one "lat,lon" string, here off the globe.
        searchByGeocodeWeatherChanelApi("200,400", { throw AssertionError(it) }, { failed += "geocode" })
        findSplashPhotoByLocation(nowhere, "Cloudy", { throw AssertionError(it) }, { failed += "unsplash" })
        findFlickrPhotoByLocation(nowhere, { throw AssertionError(it) }, { failed += "flickr" })
        // The four answers can arrive in any order, so they are counted first and then compared as
        // a set.
        awaitMain { failed.size == 4 }
        assertEquals(setOf("name", "geocode", "unsplash", "flickr"), failed.toSet())
    }

    @Test
    fun geocodeGivesTheNearestCity() {
        var city: City? = null
        // Uses the same "lat,lon" form; the nearest city also carries its IANA time zone.
        searchByGeocodeWeatherChanelApi("51.51,-0.13", { city = it }, { throw it })
        awaitMain { city != null }
        assertEquals("London", city!!.localizedName)
        assertEquals("Europe/London", city!!.ianaTimeZone)
    }

    @Test
    fun loadsFollowTheCoordinatesAndConvert() {
        val sydney = currentConditions(-33.87f, 151.21f)
        val moscow = currentConditions(55.76f, 37.62f)
        assertNotEquals(sydney.temperature.imperial.value, moscow.temperature.imperial.value)
        val f = sydney.temperature.imperial.value
        // For example, 50 °F must come back as (50 - 32) * 5 / 9 = 10 °C, within 0.01.
        assertEquals((f - 32) * 5 / 9, sydney.temperature.metric.value, 0.01f)
        // One mile is 1.60934 km, so 10 mi of visibility must read 16.09 km.
        assertEquals(sydney.visibility.imperial.value * 1.60934f, sydney.visibility.metric.value, 0.01f)
        assertEquals(sydney.pressure.metric.value * 33.8639f, sydney.pressure.imperial.value, 0.01f) // in, mBar
        val berlin = currentConditions(52.52f, 13.40f) // a storm: rain in the past hours
        assertTrue(berlin.precip1hr.imperial.value > 0)
        // One inch is 25.4 mm, so 0.1 in of rain must read 2.54 mm.
        assertEquals(berlin.precip1hr.imperial.value * 25.4f, berlin.precip1hr.metric.value, 0.001f)
        val rain24 = berlin.precipitationSummary.past24Hours
        assertEquals(rain24.imperial.value * 25.4f, rain24.metric.value, 0.001f)

        val hours = hourForecast(-33.87f, 151.21f)!!
        assertEquals(240, hours.size)
        // The ordering check is strict, so two entries with the same timestamp would fail it.
        assertTrue(hours.zipWithNext().all { (a, b) -> a.epochDateTime < b.epochDateTime })
        val days = dayForecast(-33.87f, 151.21f)!!
        assertEquals(15, days.size)
        assertTrue(days.all { it.temperature.minimum.value <= it.temperature.maximum.value && it.temperature.maximum.unit == "F" })
        // substring(11, 16) takes the HH:mm of the ISO moon-set stamp; getTimeMoonSet must give
        // the same hour and minute, for example [7, 5] joined as "07:05".
        assertEquals(days[0].moon.set.substring(11, 16), days[0].getTimeMoonSet().joinToString(":") { "%02d".format(it) })
    }

    @Test
    fun healthIndicesPairEachDayPartWithTheIndexAndCategoryOfItsMethod() {
        // The raw JSON answer to the same request is the reference: each of its parallel arrays
        // must match the loader's rows, position by position.
        val answer = WeatherChannelApi.getInstance().requestHealthCare("3day", "drySkin", "51.51,-0.13", "en")
            .execute().body()!!.getAsJsonObject("drySkinIndex12hour")
        val rows = apiSource.loader.loadHealthCare(51.51f, -0.13f, "3day", "drySkin", "en")
        assertEquals(answer.getAsJsonArray("daypartName").map { it.asString }, rows.map { it.daypartName })
        assertEquals(answer.getAsJsonArray("drySkinIndex").map { it.asInt }, rows.map { it.indexNum })
        assertEquals(answer.getAsJsonArray("drySkinCategory").map { it.asString }, rows.map { it.category })
    }

    @Test
    fun photoSearchesReturnAnAddressTheServerServes() {
        val paris = io.dailyweather.weather.forecast.city("p1", "Paris")
        var splash: UnSplashPhoto? = null
        var flickr: Photo? = null
        findSplashPhotoByLocation(paris, "Cloudy", { splash = it }, { throw it })
        findFlickrPhotoByLocation(paris, { flickr = it }, { throw it })
        awaitMain { splash != null && flickr != null }
        for (url in listOf(splash!!.urls.small, flickr!!.urlPhoto)) {
            // The address is passed as the failure message; it must answer 200 with an image
            // content type.
            val connection = URL(url).openConnection() as HttpURLConnection
            assertEquals(url, 200, connection.responseCode)
            assertTrue(connection.contentType.startsWith("image/"))
        }
    }

    @Test
    fun anErrorAnswerEndsAsTheCodeSays() {
        // the service refuses coordinates off the globe: the loader gives null and currentConditions throws
        assertNull(apiSource.loader.loadCurrentWeather(200f, 400f))
        assertTrue(runCatching { currentConditions(200f, 400f) }.exceptionOrNull() is NullPointerException)
        assertEquals(emptyList<Any>(), hourForecast(200f, 400f))
    }
}
