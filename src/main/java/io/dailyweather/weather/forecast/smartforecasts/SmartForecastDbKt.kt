@file:JvmName("SmartForecastDbKt")

package io.dailyweather.weather.forecast.smartforecasts

const val DB_NAME = "smart_forecast.db"
/**
 * SQLiteOpenHelper calls onUpgrade when this value is higher than the stored database version.
 */
const val DB_VERSION = 1
const val TABLE_SMART_FORECAST = "smart_forecast"
const val COLUMN_JSON = "json"
const val COLUMN_ID = "id"
