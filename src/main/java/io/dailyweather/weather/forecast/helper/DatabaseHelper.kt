/*
 * Keeps a local SQLite cache of cities and their weather data, each value stored as a Gson JSON
 * string keyed by city id. The cities table records which cities are saved and which one is the
 * current city, while city_info holds each city's JSON and photo; listCity, currentCity and
 * allCity join the two tables to rebuild City objects. Each weather table keeps one row per city
 * with a last_update time in milliseconds. The insert methods write these rows as
 * update-or-insert, and the matching getters return an empty list, null or a blank object when
 * nothing is stored. Deleting a city entry clears every per-city table by hand once no entry for
 * that city remains, and getInstance shares one helper across callers.
 */
package io.dailyweather.weather.forecast.helper

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

import com.google.gson.Gson

import io.dailyweather.weather.forecast.core.Alert
import io.dailyweather.weather.forecast.core.City
import io.dailyweather.weather.forecast.core.CurrentForecast
import io.dailyweather.weather.forecast.core.DayForecast
import io.dailyweather.weather.forecast.core.FifteenMinute
import io.dailyweather.weather.forecast.core.HourForecast
import io.dailyweather.weather.forecast.core.RainAlert

/**
 * Database version 7; raising it makes SQLiteOpenHelper call onUpgrade with the version stored on
 * the device.
 */
class DatabaseHelper(context: Context) : SQLiteOpenHelper(context, "weathers.db", null, 7) {

  /**
   * Runs on a fresh database and again from onUpgrade, where IF NOT EXISTS makes it add only the
   * missing tables. The cities key pairs is_current_city with city_id, so one city can hold both a
   * current row and a saved row.
   */
  override fun onCreate(db: SQLiteDatabase?) {
    db?.execSQL("CREATE TABLE IF NOT EXISTS cities (city_id TEXT, is_current_city INTEGER, " +
      "indexs INTEGER, last_update INTEGER, PRIMARY KEY(is_current_city, city_id));")
    db?.execSQL("CREATE TABLE IF NOT EXISTS notification (city_id TEXT, city_json TEXT, " +
      "PRIMARY KEY(city_id));")
    db?.execSQL("CREATE TABLE IF NOT EXISTS city_info (city_id TEXT PRIMARY KEY, " +
      "location_photo TEXT, city_json TEXT);")
    db?.execSQL("CREATE TABLE IF NOT EXISTS current_conditions (city_id TEXT PRIMARY KEY, " +
      "current_conditions TEXT,last_update INTEGER);")
    db?.execSQL("CREATE TABLE IF NOT EXISTS forecast_days (city_id TEXT PRIMARY KEY, " +
      "forecast_days TEXT,last_update INTEGER);")
    db?.execSQL("CREATE TABLE IF NOT EXISTS forecast_hours (city_id TEXT PRIMARY KEY, " +
      "forecast_hours TEXT, last_update INTEGER);")
    db?.execSQL("CREATE TABLE IF NOT EXISTS widget (widget_id TEXT PRIMARY KEY, " +
      "widget_city TEXT, last_update INTEGER);")
    db?.execSQL("CREATE TABLE IF NOT EXISTS alert (city_id TEXT PRIMARY KEY, " +
      "alert TEXT, last_update INTEGER);")
    db?.execSQL("CREATE TABLE IF NOT EXISTS fifteen_minutes (city_id TEXT PRIMARY KEY, " +
      "fifteen_minutes TEXT, last_update INTEGER);")
    db?.execSQL("CREATE TABLE IF NOT EXISTS rain_alert (city_id TEXT PRIMARY KEY, " +
      "raint_alert_js TEXT, last_update INTEGER);")
  }

  /**
   * A version 1 database gets the widget table first, and any version below 7 then reruns
   * onCreate, which creates the missing tables but leaves the columns of existing tables
   * unchanged. For example, upgrading from 1 runs both blocks, and the widget statement in
   * onCreate is then skipped because the table already exists.
   */
  override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
    if (oldVersion < 2) {
      db?.execSQL("CREATE TABLE IF NOT EXISTS widget (widget_id TEXT PRIMARY KEY, " +
        "widget_city TEXT, last_update INTEGER);")
    }

    if (oldVersion < 7) {
      onCreate(db)
    }
  }

  companion object {
    const val TAG = "DatabaseHelper"

    // Creates the helper when `instance` has not been initialized yet.
    @Synchronized
    fun getInstance(context: Context): DatabaseHelper {
      try {
        // checkInitialized has no body. Reading the uninitialized lateinit throws, and the catch
        // then creates the helper. Once created, the context passed on later calls is ignored.
        instance.checkInitialized()
      } catch (e: Exception) {
        instance = DatabaseHelper(context)
      }

      return instance
    }

    private lateinit var instance: DatabaseHelper
  }

  /**
   * Returns the City stored for a widget id, or null when no row exists or reading fails; any
   * exception is printed and not rethrown.
   */
  fun findCityByWidget(widgetId: String): City? {
    var city: City? = null
    try {
      val cursor = readableDatabase.rawQuery(
        "SELECT widget.widget_city FROM widget WHERE widget_id=?", arrayOf(widgetId))

      cursor.use {
        val gson = Gson()
        city = if (cursor.moveToNext()) {
          gson.fromJson(
            cursor.getString(cursor.getColumnIndex("widget_city")), City::class.java)
        } else {
          null
        }
      }
      cursor.close()
    } catch (e: Exception) {
      e.printStackTrace()
    }
    return city
  }

  /**
   * Cities come back in whatever order SQLite returns them, since the query has no ORDER BY.
   */
  private fun listNotification(): ArrayList<City> {
    val cursor = readableDatabase.rawQuery(
      "SELECT notification.city_json FROM notification", null)
    val cities = ArrayList<City>()
    cursor.use {
      val gson = Gson()
      while (cursor.moveToNext()) {
        val city = gson.fromJson(
          cursor.getString(cursor.getColumnIndex("city_json")), City::class.java)
        cities.add(city)
      }
    }
    cursor.close()

    return cities
  }

  /**
   * Saved cities (is_current_city 0) in ascending indexs order; a cities row without a matching
   * city_info row is dropped by the inner join.
   */
  fun listCity(): List<City> {
    val cursor = readableDatabase.rawQuery("SELECT city_info.city_json FROM " +
      "cities INNER JOIN city_info ON cities.city_id=city_info.city_id WHERE " +
      "cities.is_current_city=? ORDER BY cities.indexs ASC", arrayOf("0"))
    val cities = ArrayList<City>()
    cursor.use {
      val gson = Gson()
      while (cursor.moveToNext()) {
        val city = gson.fromJson(
          cursor.getString(cursor.getColumnIndex("city_json")), City::class.java)
        cities.add(city)
      }
    }
    cursor.close()
    return cities
  }

  /**
   * When several current rows exist, the one with the highest indexs wins. isCurrentCity is set on
   * the decoded City whatever the stored JSON says, and null is returned when there is no current
   * row.
   */
  fun currentCity(): City? {
    val cursor = readableDatabase.rawQuery("SELECT city_info.city_json FROM " +
      "cities INNER JOIN city_info ON cities.city_id=city_info.city_id WHERE " +
      "cities.is_current_city=? ORDER BY cities.indexs DESC", arrayOf("1"))
    var city: City? = null
    cursor.use {
      if (cursor.count > 0) {
        val gson = Gson()
        cursor.moveToFirst()
        city = gson.fromJson(
          cursor.getString(cursor.getColumnIndex("city_json")), City::class.java)
        city!!.isCurrentCity = true
      }
    }
    return city
  }

  /**
   * Lists the current city first and then the saved cities, so a city stored both ways appears
   * twice, once flagged as current.
   */
  val allCity: List<City> get() {
    val cities = ArrayList<City>()
    val currentCity = currentCity()
    currentCity?.let {
      cities.add(it)
    }
    cities.addAll(listCity())
    return cities
  }

  /**
   * Copies into a new list, so callers can change the result without affecting the database.
   */
  fun getSubscribeCities(): ArrayList<City> {
    val cities = ArrayList<City>()
    cities.addAll(listNotification())
    return cities
  }

  /**
   * Returns 0 when no row matches. A city can have both a current and a saved row, so the loop
   * keeps the last_update of whichever row the cursor reads last.
   */
  fun getLastTimeUpdateCity(cityKey: String): Long {
    val cursor = readableDatabase.rawQuery(
      "SELECT last_update FROM cities WHERE city_id=?", arrayOf(cityKey))
    var lastUpdate = 0L
    cursor.use {
      while (cursor.moveToNext()) {
        lastUpdate = cursor.getLong(cursor.getColumnIndex("last_update"))
      }
    }
    return lastUpdate
  }

  /**
   * Returns 0 when nothing is cached; city_id is the primary key here, so at most one row is read.
   */
  fun getLastTimeUpdateCurrentWeather(cityKey: String): Long {
    val cursor = readableDatabase.rawQuery(
      "SELECT last_update FROM current_conditions WHERE city_id=?", arrayOf(cityKey))
    var lastUpdate = 0L
    cursor.use {
      while (cursor.moveToNext()) {
        lastUpdate = cursor.getLong(cursor.getColumnIndex("last_update"))
      }
    }
    return lastUpdate
  }

  fun getLastTimeUpdateForecastHours(cityKey: String): Long {
    val cursor = readableDatabase.rawQuery(
      "SELECT last_update FROM forecast_hours WHERE city_id=?", arrayOf(cityKey))
    var lastUpdate = 0L
    cursor.use {
      while (cursor.moveToNext()) {
        lastUpdate = cursor.getLong(cursor.getColumnIndex("last_update"))
      }
    }
    return lastUpdate
  }

  /**
   * Reads at most one row, since city_id is the primary key of forecast_days, and returns 0 when
   * there is none.
   */
  fun getLastTimeUpdateForecastDays(cityKey: String): Long {
    val cursor = readableDatabase.rawQuery(
      "SELECT last_update FROM forecast_days WHERE city_id=?", arrayOf(cityKey))
    var lastUpdate = 0L
    cursor.use {
      if (cursor.moveToNext()) {
        lastUpdate = cursor.getLong(cursor.getColumnIndex("last_update"))
      }
    }
    return lastUpdate
  }

  /**
   * Returns the JSON copy saved when the city was subscribed, which can differ from city_info, or
   * null when the city is not subscribed.
   */
  fun getCityNotification(cityKey: String): City? {
    val cursor = readableDatabase.rawQuery(
      "SELECT city_json FROM notification WHERE city_id=?", arrayOf(cityKey))

    var city: City? = null
    cursor.use {
      if (cursor.moveToNext()) {
        val gson = Gson()
        city = gson.fromJson(cursor.getString(cursor.getColumnIndex("city_json")), City::class.java)
      }
    }
    cursor.close()

    return city
  }

  /**
   * deleteCity also drops the old city's cached weather when it had no saved entry. If the given
   * city is already current and only current, its cached weather, photo and subscription are
   * cleared before it is inserted again.
   */
  fun updateCurrentCity(city: City) {
    val currentCity = currentCity()
    currentCity?.let {
      deleteCity(cityId = currentCity.key, isCurrentCity = true)
    }
    insertCity(city, true)
  }

  /**
   * Changes only city_json and keeps location_photo; when the city has no city_info row, zero rows
   * are updated.
   */
  fun updateCityInfo(city: City) {
    val values = ContentValues()
    values.put("city_json", Gson().toJson(city))

    writableDatabase.update("city_info", values,
      "city_id=?", arrayOf(city.key))
  }

  /**
   * The cities row is added only once per (city, current flag) pair, and an existing row keeps its
   * old indexs and last_update. indexs is the row count before the insert, including the
   * current-city row: with one current and one saved city, a new saved city gets 2.
   */
  fun insertCity(city: City, isCurrentCity: Boolean) {
    if (!existsCity(city.key, isCurrentCity)) {
      val values = ContentValues()
      values.put("city_id", city.key)
      values.put("last_update", System.currentTimeMillis())
      values.put("indexs", getTotalNumberCity())
      values.put("is_current_city", if (isCurrentCity) 1 else 0)

      writableDatabase.insert("cities", "city_id", values)
    }

    // Runs even when the cities row already existed, so the stored JSON is always refreshed.
    insertCityInfo(city)
  }

  /**
   * Both paths write an empty location_photo, so inserting an existing city again clears its
   * stored photo until updateLocationPhoto runs.
   */
  private fun insertCityInfo(city: City) {
    val values = ContentValues()
    values.put("city_id", city.key)
    values.put("city_json", Gson().toJson(city))
    values.put("location_photo", "")
    if (exists(city.key, "city_info"))
      writableDatabase.update("city_info", values, "city_id=?", arrayOf(city.key))
    else
      writableDatabase.insert("city_info", "city_id", values)
  }

  // Toggles the subscription: an existing entry is removed instead of being updated.
  fun insertNotification(city: City) {
    val values = ContentValues()
    values.put("city_id", city.key)
    values.put("city_json", Gson().toJson(city))
    if (exists(city.key, "notification"))
      deleteNotification(city.key)
    else
      writableDatabase.insert("notification", "city_id", values)
  }

  /**
   * Counts every cities row, current and saved alike; insertCity uses the count as the next indexs
   * value.
   */
  private fun getTotalNumberCity(): Int {
    val cursor = readableDatabase.rawQuery("SELECT city_id FROM cities", null)
    val total = cursor.use { cursor.count }
    cursor.close()
    return total
  }

  /**
   * city_id is the primary key, so the exists check decides between update and insert, and
   * last_update is stamped with the write time.
   */
  fun insertCurrentConditions(cityId: String, currentForecast: CurrentForecast) {
    val values = ContentValues()
    values.put("city_id", cityId)
    values.put("current_conditions", Gson().toJson(currentForecast))
    values.put("last_update", System.currentTimeMillis())
    if (exists(cityId, "current_conditions"))
      writableDatabase.update("current_conditions", values, "city_id=?", arrayOf(cityId))
    else
      writableDatabase.insert("current_conditions", "city_id", values)
  }

  /**
   * The whole list is stored as one JSON array, so each call replaces every stored day for the
   * city.
   */
  fun insertForecastDays(cityId: String, forecastDays: List<DayForecast>) {
    val values = ContentValues()
    values.put("city_id", cityId)
    val forecastDaysJson = Gson().toJson(forecastDays)
    values.put("forecast_days", forecastDaysJson)
    values.put("last_update", System.currentTimeMillis())
    if (exists(cityId, "forecast_days"))
      writableDatabase.update("forecast_days", values, "city_id=?", arrayOf(cityId))
    else
      writableDatabase.insert("forecast_days", "city_id", values)
  }

  /**
   * Same update-or-insert pattern as insertForecastDays, replacing the whole hourly list.
   */
  fun insertForecastHours(cityId: String, forecastHours: List<HourForecast>) {
    val values = ContentValues()
    values.put("city_id", cityId)
    val forecastHoursJson = Gson().toJson(forecastHours)
    values.put("forecast_hours", forecastHoursJson)
    values.put("last_update", System.currentTimeMillis())
    if (exists(cityId, "forecast_hours"))
      writableDatabase.update("forecast_hours", values, "city_id=?", arrayOf(cityId))
    else
      writableDatabase.insert("forecast_hours", "city_id", values)
  }

  /**
   * An empty list is stored as an empty JSON array, which getAlert decodes back to an empty list.
   */
  fun insertAlert(cityId: String, alerts: List<Alert>) {
    val values = ContentValues()
    values.put("city_id", cityId)
    val alertsJson = Gson().toJson(alerts)
    values.put("alert", alertsJson)
    values.put("last_update", System.currentTimeMillis())
    if (exists(cityId, "alert"))
      writableDatabase.update("alert", values, "city_id=?", arrayOf(cityId))
    else
      writableDatabase.insert("alert", "city_id", values)
  }

  /**
   * Replaces the whole stored list for the city in one row.
   */
  fun insertFifteenMinutes(cityId: String, fifteenMinute: List<FifteenMinute>) {
    val values = ContentValues()
    values.put("city_id", cityId)
    val fifteenMinuteJson = Gson().toJson(fifteenMinute)
    values.put("fifteen_minutes", fifteenMinuteJson)
    values.put("last_update", System.currentTimeMillis())
    if (exists(cityId, "fifteen_minutes"))
      writableDatabase.update("fifteen_minutes", values, "city_id=?", arrayOf(cityId))
    else
      writableDatabase.insert("fifteen_minutes", "city_id", values)
  }

  /**
   * Stores a single object rather than a list, in the column raint_alert_js.
   */
  fun insertRainAlert(cityId: String, rainAlert: RainAlert) {
    val values = ContentValues()
    values.put("city_id", cityId)
    val rainAlertJson = Gson().toJson(rainAlert)
    values.put("raint_alert_js", rainAlertJson)
    values.put("last_update", System.currentTimeMillis())
    if (exists(cityId, "rain_alert"))
      writableDatabase.update("rain_alert", values, "city_id=?", arrayOf(cityId))
    else
      writableDatabase.insert("rain_alert", "city_id", values)
  }

  /**
   * Keyed by widget id, so several widgets can store the same city. The City is kept as its own
   * JSON copy, so later writes to city_info do not reach it.
   */
  fun insertWidgetCity(widgetId: String, city: City) {
    val values = ContentValues()
    values.put("widget_id", widgetId)
    values.put("widget_city", Gson().toJson(city))
    values.put("last_update", System.currentTimeMillis())
    if (widgetExists(widgetId))
      writableDatabase.update("widget", values, "widget_id=?", arrayOf(widgetId))
    else
      writableDatabase.insert("widget", "widget_id", values)
  }

  /**
   * Has no effect until insertCity has created the city_info row for this id.
   */
  fun updateLocationPhoto(cityId: String, locationPhoto: String) {
    val values = ContentValues()
    values.put("location_photo", locationPhoto)
    writableDatabase.update("city_info", values, "city_id=?", arrayOf(cityId))
  }

  /**
   * Returns an empty string when the city has no city_info row.
   */
  fun getLocationPhoto(cityId: String): String {
    var url = ""
    val cursor = readableDatabase.rawQuery(
      "SELECT location_photo FROM city_info WHERE city_id=?", arrayOf(cityId))
    cursor.use {
      if (cursor.count > 0) {
        cursor.moveToFirst()
        url = cursor.getString(cursor.getColumnIndex("location_photo"))
      }
    }
    cursor.close()
    return url
  }

  /**
   * Returns null when nothing is cached and does not check last_update; staleness comes from
   * getLastTimeUpdateCurrentWeather.
   */
  fun getCurrentForecastByCity(cityId: String): CurrentForecast? {
    var currentForecast: CurrentForecast? = null
    val cursor = readableDatabase.rawQuery(
      "SELECT current_conditions FROM current_conditions WHERE city_id=?", arrayOf(cityId))
    cursor.use {
      if (cursor.count > 0) {
        cursor.moveToFirst()
        val json = cursor.getString(cursor.getColumnIndex("current_conditions"))
        currentForecast = Gson().fromJson(json, CurrentForecast::class.java)
      }
    }
    cursor.close()
    return currentForecast
  }

  /**
   * The type token keeps the element type, which Gson needs to build DayForecast objects from the
   * array. An empty list is returned when no row is stored.
   */
  fun getForecastDays(cityId: String): List<DayForecast> {
    var dayForecasts: List<DayForecast> = ArrayList()
    val cursor = readableDatabase.rawQuery(
      "SELECT forecast_days FROM forecast_days WHERE city_id=?", arrayOf(cityId))
    cursor.use {
      if (cursor.count > 0) {
        cursor.moveToFirst()
        dayForecasts = Gson().fromJson<MutableList<DayForecast>>(
          cursor.getString(cursor.getColumnIndex("forecast_days")), DayForecastListTypeToken().type)
      }
    }
    cursor.close()
    return dayForecasts
  }

  /**
   * Returns an empty list when nothing is stored; the token supplies the element type to Gson.
   */
  fun getForecastHours(cityId: String): List<HourForecast> {
    var hourForecasts: List<HourForecast> = ArrayList()
    val cursor = readableDatabase.rawQuery(
      "SELECT forecast_hours FROM forecast_hours WHERE city_id=?", arrayOf(cityId))
    cursor.use {
      if (cursor.count > 0) {
        cursor.moveToFirst()
        hourForecasts = Gson().fromJson(
          cursor.getString(cursor.getColumnIndex("forecast_hours")), HourForecastListTypeToken().type)
      }
    }
    cursor.close()
    return hourForecasts
  }

  /**
   * Returns an empty list when nothing is stored for the city.
   */
  fun getFifteenMinutes(cityId: String): List<FifteenMinute> {
    var fifteenMinutes: List<FifteenMinute> = ArrayList()
    val cursor = readableDatabase.rawQuery(
      "SELECT fifteen_minutes FROM fifteen_minutes WHERE city_id=?", arrayOf(cityId))
    cursor.use {
      if (cursor.count > 0) {
        cursor.moveToFirst()
        fifteenMinutes = Gson().fromJson(
          cursor.getString(cursor.getColumnIndex("fifteen_minutes")), FifteenMinuteListTypeToken().type)
      }
    }
    cursor.close()

    return fifteenMinutes
  }

  /**
   * When no row exists, returns a RainAlert built from blank strings and zeros rather than null.
   */
  fun getRainAlert(cityId: String): RainAlert {
    var rainAlert: RainAlert = RainAlert("", 0, "", 0, "",
      "", "", "", "")
    val cursor = readableDatabase.rawQuery(
      "SELECT raint_alert_js FROM rain_alert WHERE city_id=?", arrayOf(cityId))
    cursor.use {
      if (cursor.count > 0) {
        cursor.moveToFirst()
        rainAlert = Gson().fromJson(
          cursor.getString(cursor.getColumnIndex("raint_alert_js")), RainAlertTypeToken().type)
      }
    }
    cursor.close()
    return rainAlert
  }

  /**
   * Returns an empty list when the city has no stored alerts.
   */
  fun getAlert(cityId: String): List<Alert> {
    var alerts: List<Alert> = ArrayList()
    val cursor = readableDatabase.rawQuery("SELECT alert FROM alert WHERE city_id=?", arrayOf(cityId))
    cursor.use {
      if (cursor.count > 0) {
        cursor.moveToFirst()
        alerts = Gson().fromJson(cursor.getString(cursor.getColumnIndex("alert")), AlertListTypeToken().type)
      }
    }
    cursor.close()
    return alerts
  }

  /**
   * Removes only the saved entry; the current-city entry is removed through updateCurrentCity.
   */
  fun deleteCity(cityId: String) {
    deleteCity(cityId, false)
  }

  /**
   * size counts the city's rows under both flags and is read before the delete. For example, a
   * city that is both current and saved has size 2, so deleting its saved row keeps city_info and
   * the weather rows for the current entry.
   */
  private fun deleteCity(cityId: String, isCurrentCity: Boolean) {
    val cursor = readableDatabase.rawQuery(
      "SELECT city_id FROM cities WHERE city_id=?", arrayOf(cityId))
    cursor.use {
      val size = cursor.count
      writableDatabase.delete(
        "cities", "city_id=? AND is_current_city=?", arrayOf(cityId, if (isCurrentCity) "1" else "0"))
      // The related data goes only when no other entry still uses this city.
      if (size == 1) {
        deleteNotification(cityId)
        deleteCityInfo(cityId)
        deleteCurrentConditions(cityId)
        deleteForecastDays(cityId)
        deleteForecastHours(cityId)
        deleteAlert(cityId)
        deleteFifteenMinutes(cityId)
        deleteRainAlert(cityId)
      }
    }
    cursor.close()
  }

  private fun deleteNotification(cityId: String) {
    writableDatabase.delete("notification", "city_id=?", arrayOf(cityId))
  }

  private fun deleteCityInfo(cityId: String) {
    writableDatabase.delete("city_info", "city_id=?", arrayOf(cityId))
  }

  private fun deleteCurrentConditions(cityId: String) {
    writableDatabase.delete("current_conditions", "city_id=?", arrayOf(cityId))
  }

  private fun deleteForecastDays(cityId: String) {
    writableDatabase.delete("forecast_days", "city_id=?", arrayOf(cityId))
  }

  private fun deleteForecastHours(cityId: String) {
    writableDatabase.delete("forecast_hours", "city_id=?", arrayOf(cityId))
  }

  private fun deleteAlert(cityId: String) {
    writableDatabase.delete("alert", "city_id=?", arrayOf(cityId))
  }

  private fun deleteFifteenMinutes(cityId: String) {
    writableDatabase.delete("fifteen_minutes", "city_id=?", arrayOf(cityId))
  }

  private fun deleteRainAlert(cityId: String) {
    writableDatabase.delete("rain_alert", "city_id=?", arrayOf(cityId))
  }

  /**
   * Matches on the same (city id, current flag) pair that forms the cities key.
   */
  private fun existsCity(cityId: String, isCurrentCity: Boolean): Boolean {
    val cursor = readableDatabase.rawQuery(
      "SELECT city_id FROM cities WHERE city_id=? AND is_current_city=?",
      arrayOf(cityId, if (isCurrentCity) "1" else "0")
    )
    val found = cursor.use { cursor.count > 0 }
    cursor.close()
    return found
  }

  /**
   * table is pasted into the SQL text while cityId is bound, so table must name a table that has a
   * city_id column.
   */
  private fun exists(cityId: String, table: String): Boolean {
    val sql = "SELECT city_id FROM $table WHERE city_id=?"

    val cursor = readableDatabase.rawQuery(sql, arrayOf(cityId))
    val found = cursor.use { cursor.count > 0 }
    cursor.close()
    return found
  }

  /**
   * Keyed on widget_id, the primary key of widget, so the count is 0 or 1.
   */
  private fun widgetExists(widgetId: String): Boolean {
    val cursor = readableDatabase.rawQuery(
      "SELECT widget_id FROM widget WHERE widget_id=?", arrayOf(widgetId))
    val found = cursor.use { cursor.count > 0 }
    cursor.close()
    return found
  }

  fun checkInitialized() {

  }
}
