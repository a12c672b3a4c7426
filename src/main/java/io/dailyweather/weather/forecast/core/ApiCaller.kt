/*
 * Wraps blocking weather-service, photo-service and forecast-loader calls so the app can search
 * cities, look up a city by geocode and pick a location photo. Each search or photo function
 * builds an rx Observable whose body runs the request on a new thread, turns the JSON into model
 * objects and emits one value or an error. The caller's callbacks run on the Android main thread,
 * and the returned Subscription lets the caller cancel. The forecast functions are synchronous and
 * hand straight off to the loader of apiSource on the calling thread. Only the two photo lookups
 * retry; the city lookups fail on the first error.
 */
package io.dailyweather.weather.forecast.core

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.dailyweather.weather.forecast.core.api.WeatherChannelApi
import io.dailyweather.weather.forecast.utils.apiSource
import io.dailyweather.weather.forecast.utils.configLanguage
import io.dailyweather.weather.forecast.utils.splitStringFromApi
import java.util.Random
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Two groups of span values, in hours and in days. FORECAST_1HOUR and FORECAST_1DAY are both 1, so
 * a bare value doesn't tell which group it came from.
 */
const val FORECAST_1HOUR = 1
const val FORECAST_12HOUR = 12
const val FORECAST_24HOUR = 24
const val FORECAST_72HOUR = 72
const val FORECAST_120HOUR = 120

const val FORECAST_1DAY = 1
const val FORECAST_5DAY = 5
const val FORECAST_10DAY = 10
const val FORECAST_15DAY = 15

/**
 * Passed to retry in both photo lookups, where a failed attempt is resubscribed up to 7 more
 * times. That makes at most 8 requests before onError reaches the caller.
 */
const val MAX_RETRY = 7L

fun searchByNameWeatherChanelApi(
    apiKey: String,
    keyword: String, onNext: (List<City>) -> Unit,
    onError: (Throwable) -> Unit,
    language: String = configLanguage
): Subscription {

    val sub =
        rx.Observable.create<List<City>> { subscriber ->
            try {
                // A null body makes !! throw, and a missing "location" object makes the array
                // reads below throw. Both end in onError.
                val location = WeatherChannelApi.getInstance()
                    .searchCityByName(keyword, language).execute().body()!!.let {
                        it.getAsJsonObject("location")
                    }
                val address = location.getAsJsonArray("address")
                val city = location.getAsJsonArray("city")
                val placeId = location.getAsJsonArray("placeId")
                val ianaTimeZone = location.getAsJsonArray("ianaTimeZone")
                val country = location.getAsJsonArray("country")
                val countryCode = location.getAsJsonArray("countryCode")
                val postalKey = location.getAsJsonArray("postalKey")
                val displayName = location.getAsJsonArray("displayName")
                val adminDistrict = location.getAsJsonArray("adminDistrict")
                val adminDistrictCode = location.getAsJsonArray("adminDistrictCode")
                val latitude = location.getAsJsonArray("latitude")
                val longitude = location.getAsJsonArray("longitude")
                val listCity = mutableListOf<City>()

                // Fields arrive as parallel arrays, with one entry per result at the same index in
                // every array. The loop length comes from "address", so a shorter sibling array
                // throws. The exception is caught below and passed to onError, and the whole list
                // is dropped, not just that entry.
                for (i in 0 until address.size()) {
                    // The one parsed placeId fills two City fields.
                    val placeIdText = splitStringFromApi(placeId[i].toString())
                    listCity.add(
                        City(
                            placeIdText,
                            splitStringFromApi(displayName[i].toString()),
                            Country(
                                "0",
                                splitStringFromApi(adminDistrict[i].toString())
                            ),
                            splitStringFromApi(country[i].toString()),
                            splitStringFromApi(countryCode[i].toString()),
                            splitStringFromApi(postalKey[i].toString()),
                            splitStringFromApi(city[i].toString()),
                            splitStringFromApi(ianaTimeZone[i].toString()),
                            placeIdText,
                            splitStringFromApi(adminDistrictCode[i].toString()),
                            AdministrativeArea(
                                "",
                                splitStringFromApi(address[i].toString())
                            ),
                            GeoPosition(latitude[i].asFloat, longitude[i].asFloat)
                        )
                    )

                }
                // Emits at most once. If anything above throws, the caller gets onError with
                // that failure and no list.
                subscriber.onNext(listCity)
                // No retry here, so a single network failure reaches onError.
                subscriber.onCompleted()
            } catch (e: Exception) {
                subscriber.onError(e)
            }
        }.subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    // Runs on the main thread because of observeOn, so callbacks may touch views.
                    onNext(it)
                },
                {
                    onError(it)
                })
    return sub
}

/**
 * The language default is "en", while the name search defaults to configLanguage.
 */
fun searchByGeocodeWeatherChanelApi(
    geocode: String,
    onNext: (City) -> Unit,
    onError: (Throwable) -> Unit,
    language: String = "en"
): Subscription {
    val sub =
        rx.Observable.create<City> { subscriber ->
            try {
                // Retrofit-style execute() blocks, which is acceptable only because subscribeOn
                // moves this body off the main thread.
                WeatherChannelApi.getInstance().cityByGeocode(geocode, language).execute()
                    .body()!!.let { response ->
                        response.getAsJsonObject("location").let {
                            // Missing string fields are not errors here. it["..."] gives null, and
                            // Kotlin's toString on null yields the text "null", which goes to
                            // splitStringFromApi.
                            val city = it["city"]
                            // asString throws if "ianaTimeZone" is missing or JSON null. The
                            // failure is caught below and passed to onError, with no city.
                            val ianaTimeZone = it["ianaTimeZone"].asString
                            val placeId = it["placeId"]
                            val country = it["country"]
                            val countryCode = it["countryCode"]
                            val postalKey = it["postalKey"]
                            val displayName = it["displayName"]
                            val adminDistrict = it["adminDistrict"]
                            val adminDistrictCode = it["adminDistrictCode"]
                            // Latitude and longitude are read with asFloat, so a missing or null
                            // coordinate also ends in onError without a city.
                            val latitude = it["latitude"]
                            val longitude = it["longitude"]
                            // As in the name search, placeId fills two City fields.
                            val placeIdText = splitStringFromApi(placeId.toString())
                            // The administrative area takes its name from "city" here, while the
                            // name search fills it from "address". The photo lookups later query
                            // by that name, so the two paths can produce different photo searches.
                            subscriber.onNext(
                                City(
                                    placeIdText,
                                    splitStringFromApi(displayName.toString()),
                                    Country(
                                        "0",
                                        splitStringFromApi(
                                            adminDistrict.toString()
                                        )
                                    ),
                                    splitStringFromApi(country.toString()),
                                    splitStringFromApi(countryCode.toString()),
                                    splitStringFromApi(postalKey.toString()),
                                    splitStringFromApi(city.toString()),
                                    ianaTimeZone,
                                    placeIdText,
                                    splitStringFromApi(adminDistrictCode.toString()),
                                    AdministrativeArea(
                                        "",
                                        splitStringFromApi(
                                            city.toString()
                                        )
                                    ),
                                    GeoPosition(latitude.asFloat, longitude.asFloat)
                                )
                            )
                        }
                    }
                // Reached only after onNext, so a successful lookup emits exactly one City.
                subscriber.onCompleted()
            } catch (e: Exception) {
                subscriber.onError(e)
            }
        }.subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    onNext(it)
                },
                {
                    onError(it)
                })
    return sub
}

/**
 * Runs synchronously on the caller's thread. If the loader returns null, !! throws
 * NullPointerException to the caller instead of reaching any callback.
 */
fun currentConditions(lat: Float, lng: Float): CurrentForecast =
    apiSource.loader.loadCurrentWeather(lat, lng)!!

/**
 * Returns whatever the loader returns, without the null check that currentConditions applies.
 */
fun hourForecast(lat: Float, lng: Float) =
    apiSource.loader.loadWeatherHours(lat, lng)

fun dayForecast(lat: Float, lng: Float) =
    apiSource.loader.loadWeatherDays(lat, lng)


/**
 * Searches by the city's administrative-area name, which depends on how the City was built.
 */
fun findFlickrPhotoByLocation(
    city: City,
    onNext: (Photo) -> Unit,
    onError: (Throwable) -> Unit
): Subscription {
    val sub = rx.Observable.create<Photo> { subscriber ->
        try {
            // The body may be null. The safe-call chain then yields null, Gson returns null for a
            // null element, and the indexing below throws. That failure is caught and retried like
            // an empty list.
            val result =
                FlickrPhotoApi.getInstance().findPhotos(city.administrativeArea.localizedName)
                    .execute().body()
            // The anonymous TypeToken keeps the generic List<Photo> type, so Gson builds Photo
            // objects and not plain maps.
            val listFlickPhoto = Gson().fromJson<List<Photo>>(
                result?.get("photos")?.asJsonObject?.get("photo"),
                object : TypeToken<List<Photo>>() {}.type
            )
            // Picks one result at random. An empty list makes nextInt(0) throw
            // IllegalArgumentException, which is caught and passed on, so retry tries again.
            subscriber.onNext(
                listFlickPhoto[Random().nextInt(listFlickPhoto.size)]
            )
            subscriber.onCompleted()
        } catch (e: Exception) {
            subscriber.onError(e)
        }
    }.retry(MAX_RETRY)
        .subscribeOn(Schedulers.newThread())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(
            {
                // Called at most once, after the first attempt that succeeds.
                onNext(it)

            },
            { onError(it) })
    return sub
}

/**
 * weatherText is accepted but isn't read in the function body.
 */
fun findSplashPhotoByLocation(
    city: City,
    weatherText: String?,
    onNext: (UnSplashPhoto) -> Unit,
    onError: (Throwable) -> Unit
): Subscription {
    val sub = rx.Observable.create<UnSplashPhoto> { subscriber ->
        try {
            val result =
                UnSplashPhotoApi.getInstance().findPhotos(
                    city.administrativeArea.localizedName
                ).execute().body()
            // A new list is built on each attempt, so a retry does not keep photos from a failed
            // attempt.
            val list = mutableListOf<UnSplashPhoto>()
            // A null body leaves the list empty. Random().nextInt(0) then throws, no photo is
            // emitted and retry tries again.
            result?.forEach {
                // Each body element is parsed on its own. A malformed element throws, fails the
                // whole attempt and triggers a retry.
                val splashPhoto = Gson().fromJson<UnSplashPhoto>(
                    it,
                    UnSplashPhoto::class.java
                )
                list.add(splashPhoto)

            }
            subscriber.onNext(
                list[Random().nextInt(list.size)]
            )
            // Completes after a single photo, so each call delivers at most one UnSplashPhoto.
            subscriber.onCompleted()
        } catch (e: Exception) {
            subscriber.onError(e)
        }
    }.retry(MAX_RETRY)
        .subscribeOn(Schedulers.newThread())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(
            {
                onNext(it)

            },
            { onError(it) })
    // Unsubscribing stops delivery to the callbacks. It may not interrupt a blocking request
    // already running on the worker thread.
    return sub
}
