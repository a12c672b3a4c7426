/*
 * Renders the 2x4 weather widget, which shows only the weather icon and the real-feel temperature
 * and opens HomeActivity on tap. getRemoteViews maps each widget id to its stored city, assigns
 * the inherited widget field and then calls weatherInfo for that id. getRemoteView builds and
 * pushes the views. A custom ACTION_UPDATE_TIME broadcast reloads widget from a JSON extra, if one
 * is present, and reruns onUpdate for every id of this provider. On disable, the matching alarm
 * broadcast is cancelled.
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
import io.dailyweather.weather.forecast.utils.convertTemptSimple
import io.dailyweather.weather.forecast.view.activity.HomeActivity

class WidgetProvider24 : BaseWidget() {

    override fun getRemoteViews() {
        if (appWidgetIds != null && !appWidgetIds!!.isEmpty()) {
            for (widgetID in appWidgetIds!!) {
                // The widget id, as a string, is the key for the stored city; ids without one are
                // skipped.
                val city = DatabaseHelper.getInstance(context).findCityByWidget(widgetID.toString())
                if (city != null) {
                    // widget is overwritten each iteration, so it belongs to widgetID while
                    // weatherInfo runs.
                    widget = Widget(widgetID, city)
                    weatherInfo(widgetID)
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
        val remoteViews = RemoteViews(context.packageName, R.layout.layout_widget_2_4)
        val intent = Intent(context, HomeActivity::class.java)
        // CLEAR_TASK works only with NEW_TASK and wipes the existing task, giving a fresh
        // HomeActivity on each tap.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        remoteViews.setOnClickPendingIntent(
            R.id.widget_2_4,
            PendingIntent.getActivity(context, REQUEST_CODE, intent, 0)
        )

        remoteViews.setImageViewResource(
            R.id.imgIconWeather,
            getIconMain(currentForecast.weatherIcon)
        )

        // The imperial real-feel value and its unit go to convertTemptSimple; unit!! throws when
        // the unit is null.
        val tempt = currentForecast.realFeelTemperature.imperial.value
        val unit = currentForecast.realFeelTemperature.imperial.unit
        remoteViews.setTextViewText(R.id.tvTempt, convertTemptSimple(context, tempt, unit!!))
        // No update is sent if appWidgetManager is null.
        appWidgetManager?.updateAppWidget(widgetId, remoteViews)
        scheduleNextUpdate(widget, context)
        Log.d(TAG, " update24")
    }

    override fun onDisabled(context: Context) {
        super.onDisabled(context)
        Log.d(this::class.java.simpleName, "Disable updates for this widget")
        cancelUpdate(context)
    }

    private fun cancelUpdate(context: Context) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarmManager.cancel(getTimeIntentCancel(context))
    }

    /**
     * The class, action and request code 0 are the same as getTimeIntent's, and extras are ignored
     * when matching, so AlarmManager.cancel finds the scheduled broadcast.
     */
    private fun getTimeIntentCancel(context: Context): PendingIntent {
        val intent = Intent(context, javaClass)
        intent.action = ACTION_UPDATE_TIME
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT)
    }

    private fun getTimeIntent(widget: Widget, context: Context): PendingIntent {
        val intent = Intent(context, javaClass)
        intent.action = ACTION_UPDATE_TIME
        intent.putExtra("WIDGET", Gson().toJson(widget))
        // With request code 0 shared by all widgets here, FLAG_UPDATE_CURRENT keeps one pending
        // broadcast holding the latest WIDGET JSON.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
    }

    override fun onReceive(context: Context, intent: Intent) {
        if (ACTION_UPDATE_TIME == intent.action) {
            val appWidgetManager = AppWidgetManager.getInstance(context)
            val thisWidget = ComponentName(context.packageName, javaClass.name)
            // All ids of this provider are updated, not just the one in the extra.
            val appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget)
            // widget stays unchanged when the broadcast has no WIDGET extra.
            if (intent.getStringExtra("WIDGET") != null) {
                widget = (
                    Gson().fromJson(
                        intent.getStringExtra("WIDGET"),
                        Widget::class.java
                    )
                )
            }
            onUpdate(context, appWidgetManager, appWidgetIds)
        } else {
            // Standard widget broadcasts and any other actions go to the base receiver.
            super.onReceive(context, intent)
        }
    }

    private fun scheduleNextUpdate(widget: Widget, context: Context) {
    }
}
