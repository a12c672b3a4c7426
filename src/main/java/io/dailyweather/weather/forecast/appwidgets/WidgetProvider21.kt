/*
 * Renders the 2x1 home-screen weather widget, showing only numbers and an icon: current
 * temperature, feels-like text, the day's max/min and the weather icon. getRemoteViews sets the
 * shared widget field per bound id that has a stored city and calls weatherInfo. getRemoteView
 * builds and pushes the view, and then calls scheduleNextUpdate. The timeZoneId argument is not
 * read, and no city photo or name is shown. Time-update broadcasts rerun onUpdate, and disabling
 * the last instance cancels the matching alarm.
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
import io.dailyweather.weather.forecast.helper.DatabaseHelper
import io.dailyweather.weather.forecast.icon.getIconMain
import io.dailyweather.weather.forecast.utils.convertTempt
import io.dailyweather.weather.forecast.utils.convertTemptSimple
import io.dailyweather.weather.forecast.view.activity.HomeActivity

class WidgetProvider21 : BaseWidget() {

    override fun getRemoteViews() {
        // Skips everything for null or empty ids and skips ids without a stored city. Each
        // remaining id gets widget set before weatherInfo is called for it.
        appWidgetIds?.let { ids ->
            if (ids.isNotEmpty()) {
                for (widgetId in ids) {
                    val city = DatabaseHelper.getInstance(context).findCityByWidget(widgetId.toString())
                    if (city != null) {
                        widget = Widget(widgetId, city)
                        weatherInfo(widgetId)
                    }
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
        val remoteViews = RemoteViews(context.packageName, R.layout.layout_widget_2_1)

        val intent = Intent(context, HomeActivity::class.java).apply { flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK }
        // REQUEST_CODE and an equal intent are shared by every instance, so they all reuse one
        // PendingIntent that opens HomeActivity in a fresh task.
        remoteViews.setOnClickPendingIntent(R.id.widget_2_1, PendingIntent.getActivity(context, REQUEST_CODE, intent, 0))

        remoteViews.setImageViewResource(R.id.imgIconWeather, getIconMain(currentForecast.weatherIcon))

        // Builds the localized feels-like label, then ": ", then the converted real-feel value.
        // The real-feel unit must be non-null or the !! throws.
        remoteViews.setTextViewText(
            R.id.tvFeelsLike,
            context.getString(R.string.feels_like) + ": " + convertTemptSimple(context, currentForecast.realFeelTemperature.imperial.value, currentForecast.realFeelTemperature.imperial.unit!!)
        )

        // Maximum first, then minimum, separated by a slash.
        remoteViews.setTextViewText(R.id.tvTemptMaxAndMin, convertTempt(context, dayForecast.temperature.maximum.value) + "/" + convertTempt(context, dayForecast.temperature.minimum.value))

        // Uses the current imperial temperature, not the real-feel one, through convertTempt, so
        // no source unit is passed.
        remoteViews.setTextViewText(R.id.tvTempt, convertTempt(context, currentForecast.temperature.imperial.value))

        // A null appWidgetManager means the view is built but never shown.
        appWidgetManager?.updateAppWidget(widgetId, remoteViews)
        scheduleNextUpdate(widget, context)
        Log.d(TAG, " update21")
    }

    override fun onDisabled(context: Context) {
        super.onDisabled(context)
        Log.d(javaClass.simpleName, "Disable updates for this widget")
        // Removes the time-update alarm once the last instance is gone.
        cancelUpdate(context)
    }

    private fun scheduleNextUpdate(widget: Widget, context: Context) {
    }

    private fun cancelUpdate(context: Context) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarmManager.cancel(getTimeIntentCancel(context))
    }

    private fun getTimeIntentCancel(context: Context): PendingIntent {
        val intent = Intent(context, javaClass).apply { action = ACTION_UPDATE_TIME }
        // AlarmManager matches alarms with filterEquals, so this extra-free intent still matches
        // alarms created by getTimeIntent with the WIDGET extra.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT)
    }

    private fun getTimeIntent(widget: Widget, context: Context): PendingIntent {
        val intent = Intent(context, javaClass).apply {
            action = ACTION_UPDATE_TIME
            putExtra("WIDGET", Gson().toJson(widget))
        }
        // FLAG_UPDATE_CURRENT overwrites the extras of an existing matching PendingIntent with
        // this Widget's JSON.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
    }

    override fun onReceive(context: Context, intent: Intent) {
        // ACTION_UPDATE_TIME restores widget from its JSON extra when present and refreshes all
        // ids of this provider. Other broadcasts fall through to the base receiver.
        if (ACTION_UPDATE_TIME == intent.action) {
            val manager = AppWidgetManager.getInstance(context)
            val ids = manager.getAppWidgetIds(ComponentName(context.packageName, javaClass.name))
            intent.getStringExtra("WIDGET")?.let {
                widget = Gson().fromJson(it, Widget::class.java)
            }
            onUpdate(context, manager, ids)
        } else {
            super.onReceive(context, intent)
        }
    }
}
