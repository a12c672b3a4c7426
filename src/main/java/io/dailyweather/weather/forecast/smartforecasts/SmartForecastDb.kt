/*
 * Stores SmartForecast objects in SQLite, one row each, holding the object as Gson JSON keyed by
 * its id. Callers share one helper through getInstance. insert adds a row for an unstored forecast
 * (id 0) and updates the row otherwise. get and getAll read rows back and rebuild the objects from
 * their JSON, so the JSON column is the only copy of the forecast's fields.
 */
package io.dailyweather.weather.forecast.smartforecasts

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.google.gson.Gson

const val DB_NAME = "smart_forecast.db"
const val DB_VERSION = 1
const val TABLE_SMART_FORECAST = "smart_forecast"
const val COLUMN_JSON = "json"
const val COLUMN_ID = "id"

class SmartForecastDb(context: Context) : SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {

  companion object {
    /**
     * Created on the first getInstance call; later calls get this helper whatever context they
     * pass.
     */
    private var instance: SmartForecastDb? = null

    /**
     * Synchronized so two threads calling at once cannot each create a helper.
     */
    @Synchronized
    fun getInstance(context: Context): SmartForecastDb {
      if (instance == null) {
        instance = SmartForecastDb(context)
      }

      return instance!!
    }
  }

  override fun onCreate(db: SQLiteDatabase?) {
    // The id column is an INTEGER PRIMARY KEY, so it holds the millisecond ids insert assigns.
    db?.execSQL(
      "CREATE TABLE IF NOT EXISTS $TABLE_SMART_FORECAST (" +
          "$COLUMN_ID INTEGER PRIMARY KEY, " +
          "$COLUMN_JSON TEXT" +
          ");"
    )
  }

  override fun onUpgrade(
    db: SQLiteDatabase?,
    oldVersion: Int,
    newVersion: Int
  ) {
  }

  fun insert(smartForecast: SmartForecast) {
    val values = ContentValues()
    // Only the update branch stores this JSON; the insert branch rebuilds it after setting the id.
    values.put(COLUMN_JSON, Gson().toJson(smartForecast))
    // An id of 0 inserts a new row keyed by the current milliseconds, which become the forecast's
    // id in the object and in its stored JSON. Any other id updates that row, and an id with no
    // row changes nothing.
    if (smartForecast.id == 0L) {
      smartForecast.id = System.currentTimeMillis()
      values.put(COLUMN_ID, smartForecast.id)
      values.put(COLUMN_JSON, Gson().toJson(smartForecast))
      writableDatabase.insert(TABLE_SMART_FORECAST, COLUMN_ID, values)
    } else {
      writableDatabase.update(
        TABLE_SMART_FORECAST, values, "$COLUMN_ID=?",
        arrayOf(smartForecast.id.toString())
      )
    }
  }

  fun remove(id: Long) {
    writableDatabase.delete(TABLE_SMART_FORECAST, "$COLUMN_ID=?", arrayOf(id.toString()))
  }

  /**
   * Returns null when no row has this id; use closes the cursor on both returns.
   */
  fun get(id: Long): SmartForecast? {
    readableDatabase.rawQuery("SELECT * FROM $TABLE_SMART_FORECAST WHERE $COLUMN_ID=?", arrayOf(id.toString()))
      .use { c ->
        if (c.count > 0) {
          c.moveToFirst()
          // Only the JSON column is read; the id inside the JSON is the one insert wrote.
          val json = c.getString(c.getColumnIndex(COLUMN_JSON))
          return Gson().fromJson(json, SmartForecast::class.java)
        }

        return null
      }
  }

  /**
   * The query has no ORDER BY, so SQLite picks the row order. One Gson instance is reused for
   * every row.
   */
  fun getAll(): List<SmartForecast> {
    readableDatabase.rawQuery("SELECT * FROM $TABLE_SMART_FORECAST", null).use { c ->
      val results = mutableListOf<SmartForecast>()
      val gson = Gson()
      while (c.moveToNext()) {
        c.getString(c.getColumnIndex(COLUMN_JSON)).also {
          results.add(gson.fromJson(it, SmartForecast::class.java))
        }
      }

      return results
    }
  }

}
