/*
 * Fills the home-screen widget built from layout_widget_1_2 with the city name, weather text,
 * feels-like temperature, a city photo and clock views set to the forecast's time zone.
 * getRemoteViews loops over this provider's ids, storing each city in the shared widget field.
 * getRemoteView, a BaseWidget override, builds the views and sends them to the AppWidgetManager.
 * The bitmap field is shared across calls, and an ACTION_UPDATE_TIME broadcast can reload the
 * widget field from JSON before the update runs again.
 */
package io.dailyweather.weather.forecast.appwidgets

import android.app.AlarmManager
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.util.Log
import android.widget.RemoteViews

import com.google.gson.Gson

import io.dailyweather.weather.forecast.R
import io.dailyweather.weather.forecast.core.CurrentForecast
import io.dailyweather.weather.forecast.core.DayForecast
import io.dailyweather.weather.forecast.ext.loadBitmap
import io.dailyweather.weather.forecast.helper.DatabaseHelper
import io.dailyweather.weather.forecast.utils.convertTemptSimple
import io.dailyweather.weather.forecast.utils.getUnitTempt
import io.dailyweather.weather.forecast.view.activity.HomeActivity

class WidgetProvider12 : BaseWidget() {

    override fun getRemoteViews() {
        val appWidgetIds = appWidgetIds
        if (appWidgetIds != null && appWidgetIds.isNotEmpty()) {
            for (appWidgetId in appWidgetIds) {
                // Cities are found by the widget id as a string, and ids without one are skipped.
                val city = DatabaseHelper.getInstance(context).findCityByWidget(appWidgetId.toString())
                if (city != null) {
                    // Set before weatherInfo, as the loop overwrites this shared field for each
                    // id.
                    widget = Widget(appWidgetId, city)
                    weatherInfo(appWidgetId)
                }
            }

        }
    }

    override fun getRemoteView(
        widgetId: Int,
        currentForecast: CurrentForecast,
        dayForecast: DayForecast,
        widget: Widget,
        timeZoneId: String?
    ) {
        val views = RemoteViews(context.packageName, R.layout.layout_widget_1_2)
        val intent = Intent(context, HomeActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        // Tapping the root view opens HomeActivity in a new task, clearing the old stack.
        views.setOnClickPendingIntent(R.id.widget_1_2, PendingIntent.getActivity(context, REQUEST_CODE, intent, 0))

        // setString calls setTimeZone(String) on each view when the widget is drawn, so these
        // views need that method, as TextClock has. With a null zone they keep their default zone.
        if (timeZoneId != null) {
            views.setString(R.id.tvTimeCurrent, "setTimeZone", timeZoneId);
            views.setString(R.id.tvDay, "setTimeZone", timeZoneId);
            views.setString(R.id.tvDate, "setTimeZone", timeZoneId);
        }

        views.setTextViewText(R.id.tvCityName, widget.city.localizedName)
        views.setTextViewText(R.id.tvWeather, currentForecast.weatherText)
        // The bitmap field holds the photo loaded for this widget's city. Once set, it is shown without
        // loading the photo again.
        if (bitmap != null) {
            views.setImageViewBitmap(R.id.imgCity, bitmap)
        } else {
            // The stored photo for the city key is handed to loadBitmap, and the callback both
            // caches the result and sets it on this views object.
            context.loadBitmap(DatabaseHelper.getInstance(context).getLocationPhoto(widget.city.key)) { bitmapReturn ->
                bitmap = bitmapReturn
                views.setImageViewBitmap(R.id.imgCity, bitmapReturn)
            }

        }

        // The converted feels-like value gets the name of the unit from getUnitTempt appended. A
        // null imperial unit throws at the !! before anything is pushed.
        views.setTextViewText(
            R.id.tvTempt,
            convertTemptSimple(context, currentForecast.realFeelTemperature.imperial.value, currentForecast.realFeelTemperature.imperial.unit!!) + getUnitTempt(context).name
        )

        // No update is sent when appWidgetManager is null.
        appWidgetManager?.updateAppWidget(widgetId, views);
        scheduleNextUpdate(widget, context)
        Log.d(TAG, " update12");
    }

    override fun onDisabled(context: Context) {
        super.onDisabled(context)
        Log.d(this.javaClass.simpleName, "Disable updates for this widget")
        cancelUpdate(context)
    }

    private fun cancelUpdate(context: Context) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarmManager.cancel(getTimeIntentCancel(context))
    }
    /**
     * Same component, action and request code 0 as getTimeIntent, so AlarmManager.cancel matches
     * it even though WIDGET extras differ.
     */
    private fun getTimeIntentCancel(context: Context): PendingIntent {
        val intent = Intent(context, this.javaClass)
        intent.action = ACTION_UPDATE_TIME
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT)
    }
    private fun getTimeIntent(widget: Widget, context: Context): PendingIntent {
        val intent = Intent(context, this.javaClass)
        intent.action = ACTION_UPDATE_TIME
        intent.putExtra("WIDGET", Gson().toJson(widget))
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
    }

    override fun onReceive(context: Context, intent: Intent) {
        if (ACTION_UPDATE_TIME == intent.action) {
            val appWidgetManager = AppWidgetManager.getInstance(context)
            val appWidgetIds =
                appWidgetManager.getAppWidgetIds(ComponentName(context.packageName, this.javaClass.name))
            // The shared widget is restored from the JSON extra, or keeps its earlier value when
            // the extra is missing.
            if (intent.getStringExtra("WIDGET") != null) {
                widget = Gson().fromJson(intent.getStringExtra("WIDGET"), Widget::class.java)
            }
            onUpdate(context, appWidgetManager, appWidgetIds)
        } else {
            // Any other action, including the standard widget broadcasts, is handled by the base
            // class.
            super.onReceive(context, intent)
        }
    }

    // Intentionally empty: no alarm is scheduled for the next update.
    private fun scheduleNextUpdate(widget: Widget, context: Context) {
    }


}
