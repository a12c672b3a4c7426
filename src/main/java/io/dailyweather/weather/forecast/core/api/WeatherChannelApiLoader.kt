/*
 * Fetches weather data through the WeatherChannelApi singleton and maps its JSON responses onto
 * the app's forecast models. The synchronous loaders block on execute() and read the global unit
 * and configLanguage values on each call. The callback overloads for current, hourly and daily
 * weather run the matching synchronous loader on a new thread and deliver its result on the
 * Android main thread, while loadAqi calls the API directly inside its observable. A unit
 * preference of "C" becomes the request code "h", and temperatures read in that mode are converted
 * from Celsius to Fahrenheit. The current, daily and hourly loaders catch exceptions and return
 * null or an empty list, while the notification, health-care, pollen and running loaders let them
 * reach the caller.
 */
package io.dailyweather.weather.forecast.core.api

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import io.dailyweather.weather.forecast.core.City
import io.dailyweather.weather.forecast.core.CommonValue
import io.dailyweather.weather.forecast.core.CommonValueRange
import io.dailyweather.weather.forecast.core.CurrentForecast
import io.dailyweather.weather.forecast.core.DayForecast
import io.dailyweather.weather.forecast.core.Direction
import io.dailyweather.weather.forecast.core.Forecast
import io.dailyweather.weather.forecast.core.HWind
import io.dailyweather.weather.forecast.core.HealthCare
import io.dailyweather.weather.forecast.core.HourForecast
import io.dailyweather.weather.forecast.core.Moon
import io.dailyweather.weather.forecast.core.NotificationForecast
import io.dailyweather.weather.forecast.core.Pollen
import io.dailyweather.weather.forecast.core.PrecipitationSummary
import io.dailyweather.weather.forecast.core.PressureTendency
import io.dailyweather.weather.forecast.core.RunWeather
import io.dailyweather.weather.forecast.core.Sun
import io.dailyweather.weather.forecast.core.UnitSystem
import io.dailyweather.weather.forecast.core.Wind
import io.dailyweather.weather.forecast.ext.convertCelsiusToFahrenheit
import io.dailyweather.weather.forecast.ext.convertFahrenheitToCelsius
import io.dailyweather.weather.forecast.utils.configLanguage
import io.dailyweather.weather.forecast.utils.toFloat
import io.dailyweather.weather.forecast.utils.toInt
import io.dailyweather.weather.forecast.utils.toLong
import io.dailyweather.weather.forecast.utils.toString
import io.dailyweather.weather.forecast.utils.unit
import java.io.IOException
import kotlin.math.roundToInt
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Implements Loader by requesting each kind of data and copying fields from the response JSON. The
 * parsing holds no state between calls.
 */
class WeatherChannelApiLoader : Loader {
    companion object {
        /**
         * Holds the shared loader, created on the first getInstance call.
         */
        private var instance: WeatherChannelApiLoader? = null
        /**
         * Creates the instance lazily on the first call and returns that same object on every
         * later call.
         */
        fun getInstance(): WeatherChannelApiLoader {
            if (instance == null) {
                instance = WeatherChannelApiLoader()
            }
            return instance!!
        }
    }

    override fun loadCurrentWeather(lat: Float, lon: Float, onNext: (CurrentForecast?) -> Unit, onError: (Throwable?) -> Unit): Subscription {
        val observable = Observable.create<CurrentForecast> { s ->
            s.onNext(loadCurrentWeather(lat, lon))
            s.onCompleted()
        }
        // subscribeOn starts a fresh thread for each subscription, so the blocking network call
        // stays off the main thread. observeOn hands the result to onNext on the main thread. The
        // synchronous loader catches its own exceptions, so a failed request arrives in onNext as
        // null and does not reach onError.
        return observable.subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe({ onNext(it) }, { onError(it) })
    }

    /**
     * Same pattern as the current-weather overload. A failed request reaches onNext as an empty
     * list, because the synchronous loader returns that on any exception.
     */
    override fun loadWeatherHours(lat: Float, lon: Float, onNext: (List<HourForecast>?) -> Unit, onError: (Throwable?) -> Unit): Subscription {
        val observable = Observable.create<List<HourForecast>> { s ->
            s.onNext(loadWeatherHours(lat, lon))
            s.onCompleted()
        }
        return observable.subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe({ onNext(it) }, { onError(it) })
    }

    /**
     * Same pattern as the hourly overload, delivering the daily list or an empty list on the main
     * thread.
     */
    override fun loadWeatherDays(lat: Float, lon: Float, onNext: (List<DayForecast>?) -> Unit, onError: (Throwable?) -> Unit): Subscription {
        val observable = Observable.create<List<DayForecast>> { s ->
            s.onNext(loadWeatherDays(lat, lon))
            s.onCompleted()
        }
        return observable.subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe({ onNext(it) }, { onError(it) })
    }


    /**
     * Returns fallback for a JSON null element, so callers can parse the result without a null
     * check. For example, a JSON null moonrise time becomes "0" and then 0L.
     */
    private fun getValueFromJson(json: JsonElement, fallback: String): String = if (json.isJsonNull) fallback else json.asString


    override fun loadAqi(lat: Float, lon: Float, onNext: (JsonObject?) -> Unit, onError: (Throwable?) -> Unit): Subscription {

        // Exceptions from the request are passed to onError. A failed request emits nothing.
        val observable = Observable.create<JsonObject?> { s ->
            try {
                // The body may be null. It is still emitted, because the observable's element type
                // is nullable.
                val result = WeatherChannelApi.getInstance().aiqFeed("$lat,$lon", configLanguage).execute().body()
                s.onNext(result)
                s.onCompleted()
            } catch (e: Exception) {
                s.onError(e)
            }
        }

        return observable.subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe({ onNext(it) }, { onError(it) })
    }


    override fun searchCityByLocation(lat: Float, lng: Float, onNext: (City?) -> Unit, onError: (Throwable?) -> Unit): Subscription {
        TODO("not implemented")
    }

    /**
     * Makes a blocking request and builds one CurrentForecast from the
     * "v3-wx-observations-current" object. It returns null if the request, the parsing or the
     * non-null assertion fails.
     */
    override fun loadCurrentWeather(lat: Float, lon: Float): CurrentForecast? {
        try {
            val lang = configLanguage
            // Maps the preference "C" to request code "h" and any other preference to "e". The
            // same code is later stored as the unit label of the temperature values.
            val unit = if (unit == "C") "h" else "e"
            // A null body makes !! throw here, which the catch below turns into a null result.
            val response = WeatherChannelApi.getInstance().currentWeather("$lat,$lon", lang, unit).execute().body()!!
            val currentJson = response.getAsJsonObject("v3-wx-observations-current")
            var temp = toInt(currentJson["temperature"])
            var dewPoint = toInt(currentJson["temperatureDewPoint"])
            // In "h" mode, the Celsius readings are turned into rounded Fahrenheit, so temp and
            // dewPoint hold Fahrenheit from here on in both modes. For example, -3 °C gives 26.6,
            // which becomes 27.
            if (unit == "h") {
                temp = convertCelsiusToFahrenheit(temp).roundToInt()
                dewPoint = convertCelsiusToFahrenheit(dewPoint).roundToInt()
            }
            // Each CommonValue pairs a metric-style value with an imperial-style one. Temperature
            // and dew point convert the Fahrenheit figure back, so 27 °F gives about -2.8, not the
            // original -3. Visibility in miles times 1.60934 gives km, so 10 mi becomes 16.09 km.
            // Pressure in inches times 33.8639 gives mBar, so 30.00 in becomes 1015.9 mBar.
            // Precipitation in inches times 25.4 gives mm, so 0.5 in becomes 12.7 mm. The last
            // argument is true unless dayOrNight is exactly "N".
            return CurrentForecast(
                    toString(currentJson["validTimeLocal"]),
                    toLong(currentJson["validTimeUtc"]),
                    toString(currentJson["wxPhraseLong"]),
                    currentJson["iconCode"].asInt,
                    false,
                    CommonValue(UnitSystem(convertFahrenheitToCelsius(temp).toFloat(), unit, 0), UnitSystem(temp.toFloat(), unit, 0)),
                    CommonValue(UnitSystem(toFloat(currentJson["temperatureFeelsLike"]), unit, 0), UnitSystem(toFloat(currentJson["temperatureFeelsLike"]), unit, 0)),
                    CommonValue(UnitSystem(toFloat(currentJson["temperatureFeelsLike"]), unit, 0), UnitSystem(toFloat(currentJson["temperatureFeelsLike"]), unit, 0)),
                    toInt(currentJson["relativeHumidity"]),
                    CommonValue(UnitSystem(convertFahrenheitToCelsius(dewPoint).toFloat(), "", 0), UnitSystem(dewPoint.toFloat(), "", 0)),
                    Wind(
                            Direction(toInt(currentJson["windDirection"]), toString(currentJson["windDirectionCardinal"]), ""),
                            CommonValue(UnitSystem(toFloat(currentJson["windSpeed"]), "mph", 0), UnitSystem((toFloat(currentJson["windSpeed"])), "mph", 0))
                    ),
                    toInt(currentJson["uvIndex"]),
                    toString(currentJson["uvDescription"]),
                    CommonValue(UnitSystem(toFloat(currentJson["visibility"]) * 1.60934f, "km", 0), UnitSystem(toFloat(currentJson["visibility"]), "mi", 0)),
                    CommonValue(UnitSystem(toFloat(currentJson["pressureAltimeter"]), "in", 0), UnitSystem(toFloat(currentJson["pressureAltimeter"]) * 33.8639f, "mBar", 1)),
                    PressureTendency(toString(currentJson["pressureTendencyTrend"]), toString(currentJson["pressureTendencyCode"])),
                    CommonValue(UnitSystem(toFloat(currentJson["precip1Hour"]) * 25.4f, "mm", 0), UnitSystem(toFloat(currentJson["precip1Hour"]), "in", 1)),
                    PrecipitationSummary(CommonValue(UnitSystem(toFloat(currentJson["precip24Hour"]) * 25.4f, "mm", 0), UnitSystem(toFloat(currentJson["precip24Hour"]), "in", 1))),
                    toString(currentJson["dayOrNight"]) != "N"
            )
        } catch (e: Exception) {
            // All exceptions end here, including a missing JSON object and a failed asInt on
            // iconCode.
            e.printStackTrace()
        }
        return null
    }

    /**
     * Has no try/catch, so network failures and a null body, through !!, propagate to the caller.
     * Latitude and longitude are sent as separate strings, not as the "lat,lon" pair the other
     * requests use.
     */
    override fun loadWeatherPushNotification(lat: Float, lng: Float): NotificationForecast? {
        val unit = if (unit == "C") "h" else "e"
        val language = configLanguage
        // The unit code and language are resolved the same way as in the weather loaders.
        val pushNotify = WeatherChannelApi.getInstance().requestNotification(lat.toString(), lng.toString(), unit, language).execute().body()!!
        val forecast = pushNotify.getAsJsonObject("forecast")
        return NotificationForecast(
                toLong(forecast["expire_time_gmt"]),
                toLong(forecast["fcst_valid"]),
                toString(forecast["fcst_valid_local"]),
                toInt(forecast["icon_code"]),
                toInt(forecast["qpf"]),
                toInt(forecast["peak_wind"]),
                toInt(forecast["peak_severity"]),
                toString(forecast["narrative_512char"])
        )
    }

    /**
     * Reads three parallel arrays from the method-dependent object and zips them by position into
     * HealthCare entries. Exceptions propagate to the caller.
     */
    override fun loadHealthCare(lat: Float, lon: Float, day: String, method: String, language: String): List<HealthCare> {
        val healthInfo = WeatherChannelApi.getInstance()
                .requestHealthCare(day, method, "$lat,$lon", language)
                .execute()
                .body()!!
        // The object and array keys are built from method, so the method string must match a
        // field prefix in the response.
        val res = healthInfo.getAsJsonObject("${method}Index12hour")
        val daypartNames: JsonArray = res.getAsJsonArray("daypartName")
        val indexes: JsonArray = res.getAsJsonArray("${method}Index")
        val categories: JsonArray = res.getAsJsonArray("${method}Category")
        val list = ArrayList<HealthCare>()
        // The daypartName array sets the entry count. An index or category array that is shorter
        // makes the indexed get below throw.
        val size = daypartNames.size()
        for (i in 0 until size) {
            // asInt and asString throw on a JSON null entry, which aborts the whole list.
            list.add(HealthCare(daypartNames[i].asString, indexes[i].asInt, categories[i].asString))
        }
        return list
    }

    /**
     * Uses the same health-care request as the other index loaders, then zips seven parallel
     * arrays by position. The annotation declares the IOException that execute() can throw, for
     * Java callers.
     */
    @Throws(IOException::class)
    override fun loadPollen(lat: Float, lon: Float, day: String, method: String, language: String): List<Pollen> {
        val healthInfo = WeatherChannelApi.getInstance()
                .requestHealthCare(day, method, "$lat,$lon", language)
                .execute()
                .body()!!
        // Unlike the health-care and running loaders, this object key is fixed and does not depend
        // on method.
        val res = healthInfo.getAsJsonObject("pollenForecast12hour")
        val daypartNames: JsonArray = res.getAsJsonArray("daypartName")
        val grassIndexes: JsonArray = res.getAsJsonArray("grassPollenIndex")
        val treeIndexes: JsonArray = res.getAsJsonArray("treePollenIndex")
        val ragweedIndexes: JsonArray = res.getAsJsonArray("ragweedPollenIndex")
        val grassCategories: JsonArray = res.getAsJsonArray("grassPollenCategory")
        val treeCategories: JsonArray = res.getAsJsonArray("treePollenCategory")
        val ragweedCategories: JsonArray = res.getAsJsonArray("ragweedPollenCategory")
        val list = ArrayList<Pollen>()
        // The count comes from daypartName, so every other pollen array needs at least that many
        // entries.
        val size = daypartNames.size()
        for (i in 0 until size) {
            list.add(Pollen(
                    daypartNames[i].asString,
                    grassIndexes[i].asInt,
                    treeIndexes[i].asInt,
                    ragweedIndexes[i].asInt,
                    grassCategories[i].asString,
                    treeCategories[i].asString,
                    ragweedCategories[i].asString
            ))
        }
        return list
    }

    /**
     * Uses the same request and positional zipping as the pollen loader, with long-run and
     * short-run index and category arrays per day part.
     */
    @Throws(IOException::class)
    override fun loadRunning(lat: Float, lon: Float, day: String, method: String, language: String): List<RunWeather> {
        val healthInfo = WeatherChannelApi.getInstance()
                .requestHealthCare(day, method, "$lat,$lon", language)
                .execute()
                .body()!!
        // The object key depends on method, but the arrays inside it are read under fixed
        // running-index names.
        val res = healthInfo.getAsJsonObject("${method}Index12hour")
        val daypartNames: JsonArray = res.getAsJsonArray("daypartName")
        val longIndex: JsonArray = res.getAsJsonArray("longRunWeatherIndex")
        val shortIndex: JsonArray = res.getAsJsonArray("shortRunWeatherIndex")
        val longCategory: JsonArray = res.getAsJsonArray("longRunWeatherCategory")
        val shortCategory: JsonArray = res.getAsJsonArray("shortRunWeatherCategory")
        val list = ArrayList<RunWeather>()
        // The entry count is taken from daypartName, as in the other index loaders.
        val size = daypartNames.size()
        for (i in 0 until size) {
            list.add(RunWeather(
                    daypartNames[i].asString,
                    longIndex[i].asInt,
                    shortIndex[i].asInt,
                    longCategory[i].asString,
                    shortCategory[i].asString
            ))
        }
        return list
    }


    /**
     * Builds one DayForecast per day from the "v3-wx-forecast-daily-15day" object. Any exception
     * during parsing discards the days already built, and the method returns an empty list.
     */
    override fun loadWeatherDays(lat: Float, lng: Float): List<DayForecast> {
        try {
            var format = "e"
            // Uses the same preference-to-code mapping as loadCurrentWeather, with "e" as the
            // default.
            if (unit == "C") format = "h"
            val response15Day = WeatherChannelApi.getInstance().weatherDaily("$lat,$lng", configLanguage, format).execute().body()!!
            val r = response15Day.getAsJsonObject("v3-wx-forecast-daily-15day")
            val result = ArrayList<DayForecast>()
            // The day count comes from dayOfWeek, and every per-day array is indexed with the same
            // i.
            val size = r.getAsJsonArray("dayOfWeek").size()
            for (i in 0 until size) {
                val validTimeLocal = toString(r.getAsJsonArray("validTimeLocal")[i])
                val validTimeUtc = toLong(r.getAsJsonArray("validTimeUtc")[i])
                val sun = Sun(
                        toString(r.getAsJsonArray("sunriseTimeLocal")[i]),
                        toLong(r.getAsJsonArray("sunriseTimeUtc")[i]),
                        toString(r.getAsJsonArray("sunsetTimeLocal")[i]),
                        toLong(r.getAsJsonArray("sunsetTimeUtc")[i])
                )

                // Moonrise and moonset UTC go through getValueFromJson, so a day without a
                // moonrise or moonset gets a time of 0 instead of throwing.
                val moon = Moon(
                        toString(r.getAsJsonArray("moonriseTimeLocal")[i]),
                        getValueFromJson(r.getAsJsonArray("moonriseTimeUtc")[i], "0").toLong(),
                        toString(r.getAsJsonArray("moonsetTimeLocal")[i]),
                        getValueFromJson(r.getAsJsonArray("moonsetTimeUtc")[i], "0").toLong(),
                        toString(r.getAsJsonArray("moonPhase")[i]),
                        toInt(r.getAsJsonArray("moonPhaseDay")[i])
                )

                // Either bound may be JSON null. The range below then substitutes the other bound,
                // so a day with only a maximum of 20 gets 20 to 20.
                var tempMax = r.getAsJsonArray("calendarDayTemperatureMax")[i]
                var tempMin = r.getAsJsonArray("calendarDayTemperatureMin")[i]

                // In "h" mode, both bounds are converted from Celsius without rounding. For
                // example, a minimum of 12 gives 53.6. The maximum goes through asFloat and then
                // toInt, which truncates, so 12.9 becomes 12 before conversion. Both branches
                // label the values "F".
                val range = if (format == "h") CommonValueRange(UnitSystem(convertCelsiusToFahrenheit(if (tempMin.isJsonNull) tempMax.asInt else tempMin.asInt).toFloat(), "F", 0), UnitSystem(convertCelsiusToFahrenheit((if (tempMax.isJsonNull) tempMin else tempMax).asFloat.toInt()).toFloat(), "F", 0))
                else CommonValueRange(UnitSystem((if (tempMin.isJsonNull) tempMax else tempMin).asFloat, "F", 0), UnitSystem((if (tempMax.isJsonNull) tempMin else tempMax).asFloat, "F", 0))

                var forecastDay: Forecast? = null
                // Only the first daypart object is read. Its arrays interleave the parts of the
                // day, with day i's daytime at index i*2 and its night at i*2+1. For example, day
                // 3 uses entries 6 and 7.
                val daypart = r.getAsJsonArray("daypart").get(0).asJsonObject
                // A null dayOrNight at the daytime slot leaves forecastDay null, and the night
                // forecast then fills it.
                if (!daypart.getAsJsonArray("dayOrNight")[i * 2].isJsonNull) {
                    forecastDay = Forecast(
                            daypart.getAsJsonArray("iconCode")[i * 2].asInt,
                            "",
                            toString(daypart.getAsJsonArray("wxPhraseShort")[i * 2]),
                            toString(daypart.getAsJsonArray("wxPhraseLong")[i * 2]),
                            toInt(daypart.getAsJsonArray("precipChance")[i * 2]),
                            toInt(daypart.getAsJsonArray("thunderIndex")[i * 2]),
                            0, 0, 0,
                            HWind(Direction(toInt(daypart.getAsJsonArray("windDirection")[i * 2]), toString(daypart.getAsJsonArray("windDirectionCardinal")[i * 2]), ""), UnitSystem(toFloat(daypart.getAsJsonArray("windSpeed")[i * 2]), "mph", 0), toString(daypart.getAsJsonArray("windDirectionCardinal")[i * 2])),
                            toString(daypart.getAsJsonArray("narrative")[i * 2]),
                            0F,
                            toInt(daypart.getAsJsonArray("cloudCover")[i * 2])
                    )
                }
                // The night part is always built. Its icon code and cloud cover are read with
                // asInt directly, so a JSON null there throws and empties the whole result.
                val forecastNight = Forecast(
                        daypart.getAsJsonArray("iconCode")[i * 2 + 1].asInt,
                        "",
                        toString(daypart.getAsJsonArray("wxPhraseShort")[i * 2 + 1]),
                        toString(daypart.getAsJsonArray("wxPhraseLong")[i * 2 + 1]),
                        toInt(daypart.getAsJsonArray("precipChance")[i * 2 + 1]),
                        toInt(daypart.getAsJsonArray("thunderIndex")[i * 2 + 1]),
                        0, 0, 0,
                        HWind(Direction(toInt(daypart.getAsJsonArray("windDirection")[i * 2 + 1]), toString(daypart.getAsJsonArray("windDirectionCardinal")[i * 2 + 1]), ""), UnitSystem(toFloat(daypart.getAsJsonArray("windSpeed")[i * 2 + 1]), "mph", 0), toString(daypart.getAsJsonArray("windDirectionCardinal")[i * 2 + 1])),
                        toString(daypart.getAsJsonArray("narrative")[i * 2 + 1]),
                        0F,
                        daypart.getAsJsonArray("cloudCover")[i * 2 + 1].asInt
                )
                // Once this line runs, DayForecast always receives a non-null day forecast, even
                // when the API omitted the daytime part.
                if (forecastDay == null) forecastDay = forecastNight
                // The same temperature range object is passed for all three range parameters.
                result.add(DayForecast(
                        validTimeLocal,
                        validTimeUtc,
                        sun,
                        moon,
                        range,
                        range,
                        range,
                        0F,
                        forecastDay, forecastNight,
                        toString(r.getAsJsonArray("narrative")[i])
                ))
            }
            return result
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Reached after a caught exception, so callers cannot tell a failed request from a
        // response with no days.
        return emptyList()
    }

    /**
     * Builds one HourForecast per entry of the "v3-wx-forecast-hourly-10day" object. It uses the
     * same unit mapping and catch-all handling as the daily loader.
     */
    override fun loadWeatherHours(lat: Float, lng: Float): List<HourForecast> {
        try {
            var format = "e"
            if (unit == "C") format = "h"
            val res = WeatherChannelApi.getInstance().weatherHourly("$lat,$lng", configLanguage, format).execute().body()!!
            val r = res.getAsJsonObject("v3-wx-forecast-hourly-10day")
            val result = ArrayList<HourForecast>()
            // The hour count comes from validTimeUtc. Every other array is indexed by the same i
            // and must be at least that long.
            val size = r.getAsJsonArray("validTimeUtc").size()
            for (i in 0 until size) {
                val validTimeLocal = toString(r.getAsJsonArray("validTimeLocal")[i])
                val validTimeUtc = toLong(r.getAsJsonArray("validTimeUtc")[i])
                val iconCode = toInt(r.getAsJsonArray("iconCode")[i])

                var temperature = toInt(r.getAsJsonArray("temperature")[i])
                // As for the current conditions, this conversion rounds. For example, 21 °C gives
                // 69.8, which becomes 70.
                if (format == "h") temperature = convertCelsiusToFahrenheit(temperature).roundToInt()
                // The value is labelled "F" in both modes, since in "h" mode it was converted just
                // above.
                val temp = UnitSystem(temperature.toFloat(), "F", 1)

                var temperatureFeels = toInt(r.getAsJsonArray("temperatureFeelsLike")[i])
                // Unlike the current-conditions feels-like value, the hourly feels-like
                // temperature is converted and rounded the same way as the temperature.
                if (format == "h") temperatureFeels = convertCelsiusToFahrenheit(temperatureFeels).roundToInt()
                val tempFeelsLike = UnitSystem(temperatureFeels.toFloat(), "F", 1)

                val precipChance = toInt(r.getAsJsonArray("precipChance")[i])
                val cloudCover = toInt(r.getAsJsonArray("cloudCover")[i])

                val wxPhraseLong = toString(r.getAsJsonArray("wxPhraseLong")[i])
                val relativeHumidity = toInt(r.getAsJsonArray("relativeHumidity")[i])

                // The cardinal direction fills both the Direction and the last HWind argument.
                // Wind speed is labelled "mph" in both unit modes.
                val wind = HWind(Direction(toInt(r.getAsJsonArray("windDirection")[i]), toString(r.getAsJsonArray("windDirectionCardinal")[i]), ""), UnitSystem(toFloat(r.getAsJsonArray("windSpeed")[i]), "mph", 0), toString(r.getAsJsonArray("windDirectionCardinal")[i]))


                result.add(HourForecast(validTimeLocal, validTimeUtc, iconCode, "", temp, tempFeelsLike, wind, precipChance, relativeHumidity, cloudCover, wxPhraseLong))
            }
            return result
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Reached only after a caught exception. Callers receive an empty list in place of an
        // error.
        return emptyList()
    }
}
