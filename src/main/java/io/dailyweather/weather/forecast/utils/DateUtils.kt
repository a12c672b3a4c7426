/*
 * Top-level helpers turn epoch timestamps into strings for the default locale and time zone:
 * weekday names, dates and clock times. Some helpers take seconds and multiply by 1000, while
 * others take milliseconds directly, so callers must pass the unit each one expects. The clock
 * helpers call getTimeSettings(context) on every call to choose a 12-hour or 24-hour pattern.
 * Every helper catches any exception from formatting and falls back to formatting the current
 * time, so callers get a value rather than an exception.
 */
package io.dailyweather.weather.forecast.utils

import android.annotation.SuppressLint
import android.content.Context
import io.dailyweather.weather.forecast.view.activity.UnitTypeTime
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

// time is in seconds
fun getDayOfWeek(time: Long): String {
    return try {
        // Date expects milliseconds since the epoch, so seconds are scaled first; for example,
        // 1,000 seconds becomes 1,000,000 ms.
        SimpleDateFormat("EEEE", Locale.getDefault()).format(Date(time * 1000))
    } catch (e: Exception) {
        e.printStackTrace()
        SimpleDateFormat("EEEE", Locale.getDefault()).format(Date())
    }
}

// time is in milliseconds
fun getDayOfWeeks(time: Long): String {
    return try {
        SimpleDateFormat("EEEE", Locale.getDefault()).format(Date(time))
    } catch (e: Exception) {
        e.printStackTrace()
        SimpleDateFormat("EEEE", Locale.getDefault()).format(Date())
    }
}

fun getDateAndMonths(time: Long): String {
    return try {
        SimpleDateFormat("dd MMMM", Locale.getDefault()).format(Date(time))
    } catch (e: Exception) {
        e.printStackTrace()
        SimpleDateFormat("dd MMMM", Locale.getDefault()).format(Date())
    }
}

// time is in seconds
fun getHour(context: Context, time: Long): String {
    // The 12-hour branch uses "hh" (01–12) with no am/pm marker, so 15:05 local time shows as
    // "03:05", while the 24-hour branch shows "15:05".
    return when (getTimeSettings(context)) {
        UnitTypeTime._12h -> try {
            SimpleDateFormat("hh:mm", Locale.getDefault()).format(Date(time * 1000))
        } catch (e: Exception) {
            e.printStackTrace()
            SimpleDateFormat("hh:mm", Locale.getDefault()).format(Date())
        }

        UnitTypeTime._24h -> try {
            SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(time * 1000))
        } catch (e: Exception) {
            e.printStackTrace()
            SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date())
        }
    }
}

@SuppressLint("SimpleDateFormat")
fun getIntHour(context: Context, time: Long): Int {
    return try {
            // This always uses the 24-hour "HH" field and never reads the time setting, so the
            // parsed result lies in 0–23 and toInt never meets an am/pm suffix.
            SimpleDateFormat("HH", Locale.getDefault()).format(Date(time * 1000)).toInt()
    } catch (e: Exception) {
        e.printStackTrace()
            SimpleDateFormat("HH", Locale.getDefault()).format(Date()).toInt()
    }
}

// time is in milliseconds
fun getHours(context: Context, time: Long): String {
    return when (getTimeSettings(context)) {
        UnitTypeTime._12h -> try {
            // Unlike getHour, this 12-hour branch adds the "aa" marker, so 15:05 shows as "03:05
            // PM" in an English locale.
            SimpleDateFormat("hh:mm aa", Locale.getDefault()).format(Date(time))
        } catch (e: Exception) {
            e.printStackTrace()
            SimpleDateFormat("hh:mm aa", Locale.getDefault()).format(Date())
        }
        UnitTypeTime._24h -> try {
            SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(time))
        } catch (e: Exception) {
            e.printStackTrace()
            SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date())
        }
    }
}

fun getDateTime(context: Context, time: Long): String {
    return when (getTimeSettings(context)) {
        UnitTypeTime._12h -> try {
            // The result puts the clock time first, then a dash, the abbreviated weekday, the
            // two-digit day and the full month name; for 15:05, a 24-hour result starts with
            // "15:05 - ".
            SimpleDateFormat("hh:mm - EEE, dd MMMM", Locale.getDefault()).format(Date(time))
        } catch (e: Exception) {
            e.printStackTrace()
            SimpleDateFormat("hh:mm - EEE, dd MMMM", Locale.getDefault()).format(Date())
        }

        UnitTypeTime._24h -> try {
            SimpleDateFormat("HH:mm - EEE, dd MMMM", Locale.getDefault()).format(Date(time))
        } catch (e: Exception) {
            e.printStackTrace()
            SimpleDateFormat("HH:mm - EEE, dd MMMM", Locale.getDefault()).format(Date())
        }

    }
}

fun getDateTimes(time: Long): String {
    return try {
        SimpleDateFormat("EEE, dd MMMM", Locale.getDefault()).format(Date(time))
    } catch (e: Exception) {
        e.printStackTrace()
        SimpleDateFormat("EEE, dd MMMM", Locale.getDefault()).format(Date())
    }
}

fun getDateMonthDay(time: Long): String {
    return try {
        // The full weekday name comes first, followed by the full month name and then the
        // two-digit day, which is the reverse of getDateTimes.
        SimpleDateFormat("EEEE, MMMM dd", Locale.getDefault()).format(Date(time))
    } catch (e: Exception) {
        e.printStackTrace()
        SimpleDateFormat("EEE, MMMM dd", Locale.getDefault()).format(Date())
    }
}
