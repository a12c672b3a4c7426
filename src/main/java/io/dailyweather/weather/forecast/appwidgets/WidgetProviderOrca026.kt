/*
 * Draws this widget as a picture and keeps its clock text current by re-rendering on a repeating
 * alarm. getRemoteView inflates an ordinary layout and sets its fonts and texts: the day of month,
 * month, weekday, time, city and the weather text with the real-feel temperature. It renders that
 * layout into a bitmap, places the bitmap in the RemoteViews image, pushes it to the
 * AppWidgetManager and schedules the next alarm. The alarm's broadcast returns through onReceive,
 * which restores the shared widget field from the intent and calls onUpdate. onDisabled cancels
 * the pending alarm.
 */
package io.dailyweather.weather.forecast.appwidgets

import android.app.AlarmManager
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Build
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.RemoteViews
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat

import com.google.gson.Gson

import io.dailyweather.weather.forecast.R
import io.dailyweather.weather.forecast.core.CurrentForecast
import io.dailyweather.weather.forecast.core.DayForecast
import io.dailyweather.weather.forecast.helper.DatabaseHelper
import io.dailyweather.weather.forecast.utils.convertTempt
import io.dailyweather.weather.forecast.utils.getHours
import io.dailyweather.weather.forecast.utils.getTimeSettings
import io.dailyweather.weather.forecast.view.activity.UnitTypeTime

import java.util.Calendar
import java.util.Date
import java.util.Locale

class WidgetProviderOrca026 : BaseWidget() {
    override fun getRemoteView(
        widgetId: Int,
        currentForecast: CurrentForecast,
        dayForecast: DayForecast,
        widget: Widget,
        timeZoneId: String?
    ) {
        val remoteViews =
            RemoteViews(
                context.packageName,
                R.layout.layout_widget_orca_026_landscape
            )
        val view: View =
            LayoutInflater.from(context).inflate(R.layout.widget_orca_026, null)
        view.findViewById<TextView>(R.id.tv_orca_026_day).typeface = ResourcesCompat.getFont(context, R.font.morganite_bold)
        view.findViewById<TextView>(R.id.tv_orca_026_month).typeface = ResourcesCompat.getFont(context, R.font.morganite_book)
        view.findViewById<TextView>(R.id.tv_orca_026_day_of_week).typeface = ResourcesCompat.getFont(context, R.font.tuesdaynight_regular_026)
        view.findViewById<TextView>(R.id.tv_orca_026_time).typeface = ResourcesCompat.getFont(context, R.font.metropolis_extrabold_026)
        view.findViewById<TextView>(R.id.tv_orca_026_location).typeface = ResourcesCompat.getFont(context, R.font.metropolis_black)
        view.findViewById<TextView>(R.id.tv_orca_026_content_weather).typeface = ResourcesCompat.getFont(context, R.font.fivosans_light_oblique)

        // Calendar.DATE is the day of the month with no zero padding, so the fifth shows as "5".
        view.findViewById<TextView>(R.id.tv_orca_026_day).text = getInt(Calendar.DATE)
        view.findViewById<TextView>(R.id.tv_orca_026_month).text = getName(Calendar.MONTH)
        view.findViewById<TextView>(R.id.tv_orca_026_day_of_week).text =
            getName(Calendar.DAY_OF_WEEK, Calendar.SHORT)
        view.findViewById<TextView>(R.id.tv_orca_026_time).text =getTime()
        view.findViewById<TextView>(R.id.tv_orca_026_location).text = widget.city.localizedName
        // The imperial value and its unit are handed to convertTempt. The !! throws if the unit is
        // null, so a forecast without a unit aborts the render before the widget is updated.
        view.findViewById<TextView>(R.id.tv_orca_026_content_weather).text =
            "${currentForecast.weatherText} ${convertTempt(context, currentForecast.realFeelTemperature.imperial.value, currentForecast.realFeelTemperature.imperial.unit!!)}"
        remoteViews.setImageViewBitmap(R.id.iv_oraca_026, getBitmapFromViewAtMost(context, view))
        // When appWidgetManager is null the new views are dropped, but the next alarm is still
        // scheduled below.
        appWidgetManager?.updateAppWidget(widgetId, remoteViews)
        // Each render arms the next alarm, and onReceive turns that alarm's broadcast into
        // onUpdate. This keeps a half-minute chain running until onDisabled cancels it.
        scheduleNextUpdate(widget,context)
    }
    /**
     * Full display name in the default locale, such as "March" for Calendar.MONTH.
     */
    private fun getName(field: Int): String {
        return Calendar.getInstance().getDisplayName(field, Calendar.LONG, Locale.getDefault())
    }

    private fun getNameShort(field: Int): String {
        return Calendar.getInstance().getDisplayName(field, Calendar.SHORT, Locale.getDefault())
    }

    private fun getName(field: Int, size: Int): String {
        return Calendar.getInstance().getDisplayName(field, size, Locale.getDefault())
    }

    private fun getInt(field: Int): String {
        return Calendar.getInstance().get(field).toString()
    }
    private fun getTime(): String {
        val time = StringBuilder()
        // Keeps the first five characters of getHours, the "hh:mm" part of an output such as
        // "09:41 PM". Output shorter than five characters throws StringIndexOutOfBoundsException.
        time.append(getHours(context, System.currentTimeMillis()).substring(0, 5))
        // In 12h mode the AM/PM marker follows the hours and minutes
        if (getTimeSettings(context) == UnitTypeTime._12h) {
            // Takes characters 6 and 7, so "09:41 PM" becomes "09:41PM" with no space. This needs
            // at least eight characters in 12h mode.
            time.append(getHours(context, System.currentTimeMillis()).substring(6, 8))
        }
        return time.toString()
    }
    override fun getRemoteViews() {
        Log.d(TAG, "getRemoteViews WidgetProviderOrca026")
        // Each id with a stored city gets its own render. Ids with no city row are skipped
        // silently. The shared widget field is overwritten before weatherInfo runs for each id, so
        // it ends holding the last matched id.
        val widgetIds = appWidgetIds
        if (widgetIds != null && widgetIds.isNotEmpty()) {
            for (widgetId in widgetIds) {
                val city = DatabaseHelper.getInstance(context)
                    .findCityByWidget(widgetId.toString())
                if (city != null) {
                    widget = Widget(widgetId, city)
                    weatherInfo(widgetId)
                }
            }
        }
    }

    // Renders the inflated layout off-screen into a bitmap for the widget's image view
    private fun getBitmapFromViewAtMost(ctx: Context, view: View): Bitmap {
        // Views inflated with a null root have no layout params, so wrap-content params are set
        // here before measuring.
        view.layoutParams =
            ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
            )

        val displayMetrics: DisplayMetrics = ctx.resources.displayMetrics
        // AT_MOST lets the wrap-content layout size itself to its content, capped at the screen's
        // pixel size. The bitmap then matches the drawn content rather than the whole display.
        view.measure(
            View.MeasureSpec.makeMeasureSpec(
                displayMetrics.widthPixels,
                View.MeasureSpec.AT_MOST
            ),
            View.MeasureSpec.makeMeasureSpec(
                displayMetrics.heightPixels,
                View.MeasureSpec.AT_MOST
            )
        )
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)

        // A zero measured width or height makes createBitmap throw IllegalArgumentException.
        val bitmapHolder =
            Bitmap.createBitmap(view.measuredWidth, view.measuredHeight, Bitmap.Config.ARGB_8888)
        val canvasHolder = Canvas(bitmapHolder)
        view.layout(view.left, view.top, view.right, view.bottom)
        view.draw(canvasHolder)
        return bitmapHolder

    }

    private fun scheduleNextUpdate(
        widget: Widget,
        context: Context?
    ) {
        val alarmManager = context!!
            .getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // When nowMillis lands exactly on a boundary, the result is a whole DURATION_HALF_MINUTE ahead,
        // never now itself.
        val nowMillis: Long = Date().time
        // Start of the next half minute
        val nextUpdateTimeMillis: Long =
            nowMillis + DURATION_HALF_MINUTE - nowMillis % DURATION_HALF_MINUTE

        // Starting with KitKat, plain set may be deferred and batched, so setExact is used there.
        // Before KitKat, set already fired at the exact time. RTC does not wake the device; a due
        // alarm fires when the device next wakes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC, nextUpdateTimeMillis, getTimeIntent(widget, context))
        } else {
            alarmManager[AlarmManager.RTC, nextUpdateTimeMillis] =
                getTimeIntent(widget, context)
        }
    }

    override fun onDisabled(context: Context) {
        super.onDisabled(context)
        Log.d(javaClass.simpleName, "Disable updates for this widget")
        cancelUpdate(context)
    }

    private fun cancelUpdate(context: Context?) {
        val alarmManager =
            context!!.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarmManager.cancel(getTimeIntentCancel(context))
    }

    /**
     * Cancelling matches on component, action and request code 0, and intent equality ignores
     * extras. So this intent without the WIDGET extra matches the alarm created by getTimeIntent.
     */
    private fun getTimeIntentCancel(context: Context): PendingIntent {
        val alarmIntent = Intent(context, javaClass)
        alarmIntent.action = ACTION_UPDATE_TIME
        return PendingIntent.getBroadcast(
            context,
            0,
            alarmIntent,
            PendingIntent.FLAG_CANCEL_CURRENT
        )
    }

    private fun getTimeIntent(widget: Widget, context: Context): PendingIntent {
        val alarmIntent = Intent(context, javaClass)
        alarmIntent.action = ACTION_UPDATE_TIME
        // FLAG_UPDATE_CURRENT replaces the extras on the existing PendingIntent. Every widget id
        // shares request code 0, so there is one pending alarm, and it carries the JSON of the
        // most recently rendered widget.
        alarmIntent.putExtra("WIDGET", Gson().toJson(widget))
        return PendingIntent.getBroadcast(
            context,
            0,
            alarmIntent,
            PendingIntent.FLAG_UPDATE_CURRENT
        )
    }

    override fun onReceive(context: Context, intent: Intent) {
        if (ACTION_UPDATE_TIME == intent.action) {
            val appWidgetManager = AppWidgetManager.getInstance(context)
            // These are all ids of this provider class. onUpdate receives every one of them, not
            // just the widget named in the extra.
            val ids = appWidgetManager.getAppWidgetIds(ComponentName(context.packageName, javaClass.name))
            // Without the extra, the widget field keeps whatever value it already held.
            if (intent.getStringExtra("WIDGET") != null) {
                widget = Gson().fromJson(intent.getStringExtra("WIDGET"), Widget::class.java)
            }
            onUpdate(context, appWidgetManager, ids)
        } else {
            super.onReceive(context, intent)
        }
    }
}
