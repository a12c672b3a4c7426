/*
 * Renders the 2x2 home-screen weather widget. getRemoteViews walks this provider's widget ids,
 * pairs each with the city saved for it, and hands the id to the inherited weatherInfo routine.
 * getRemoteView turns a current and daily forecast into a RemoteViews layout and pushes it to
 * AppWidgetManager. The inherited widget field is shared state: the per-id loop sets it, and the
 * update-time broadcast can restore it from JSON before it triggers onUpdate.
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

class WidgetProvider22 : BaseWidget() {

    override fun getRemoteViews() {
        if (appWidgetIds != null && !appWidgetIds!!.isEmpty()) {
            for (widgetID in appWidgetIds!!) {
                // Cities are looked up by the widget id as a string; an id with no stored city is
                // skipped, and this code leaves its view unchanged.
                val city = DatabaseHelper.getInstance(context).findCityByWidget(widgetID.toString())
                if (city != null) {
                    // widget is replaced on each pass, so it holds this id and city when
                    // weatherInfo(widgetID) runs.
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
        val remoteViews = RemoteViews(context.packageName, R.layout.layout_widget_2_2)
        val intent = Intent(context, HomeActivity::class.java)
        // CLEAR_TASK only takes effect together with NEW_TASK; it empties any existing task, so a
        // tap opens HomeActivity on a fresh stack.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        remoteViews.setOnClickPendingIntent(
            R.id.widget_2_2,
            PendingIntent.getActivity(context, REQUEST_CODE, intent, 0)
        )
        remoteViews.setImageViewResource(
            R.id.imgIconWeather,
            getIconMain(currentForecast.weatherIcon)
        )
        // With a null zone id no time zone is set on the time and date views here, so they keep
        // whatever zone they already had.
        if (timeZoneId != null) {
            remoteViews.setString(R.id.tvTimeCurrent, "setTimeZone", timeZoneId)
            remoteViews.setString(R.id.tvDate, "setTimeZone", timeZoneId)
        }
        val city = widget.city
        remoteViews.setTextViewText(R.id.tvCityName, city.localizedName)
        remoteViews.setTextViewText(
            R.id.tvWeather,
            currentForecast.weatherText
        )
        // The real-feel reading is always taken in its imperial form and passed with its unit to
        // convertTemptSimple; a null unit throws at unit!!.
        val tempt = currentForecast.realFeelTemperature.imperial.value
        val unit = currentForecast.realFeelTemperature.imperial.unit
        remoteViews.setTextViewText(
            R.id.tvTempt,
            convertTemptSimple(context, tempt, unit!!)
        )
        // Nothing is pushed when appWidgetManager is null.
        appWidgetManager?.updateAppWidget(widgetId, remoteViews)
        scheduleNextUpdate(widget, context)
        Log.d(TAG, " update22" + widget.city.localizedName)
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
     * The target class, action and request code 0 are the same as in getTimeIntent. PendingIntent
     * matching ignores extras, so this intent finds the scheduled broadcast without the WIDGET
     * extra. FLAG_CANCEL_CURRENT cancels that existing intent before a new one is returned.
     */
    private fun getTimeIntentCancel(context: Context): PendingIntent {
        val intent = Intent(context, javaClass)
        intent.action = ACTION_UPDATE_TIME
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT)
    }

    private fun getTimeIntent(widget: Widget, context: Context): PendingIntent {
        val intent = Intent(context, javaClass)
        intent.action = ACTION_UPDATE_TIME
        // The widget is sent as Gson JSON under "WIDGET" and decoded again in onReceive.
        intent.putExtra("WIDGET", Gson().toJson(widget))
        // Every widget of this provider shares request code 0, so FLAG_UPDATE_CURRENT keeps a
        // single pending broadcast whose WIDGET extra is the last one written.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
    }

    override fun onReceive(context: Context, intent: Intent) {
        if (ACTION_UPDATE_TIME == intent.action) {
            val appWidgetManager = AppWidgetManager.getInstance(context)
            // Every id registered for this provider class is refreshed, not only the widget
            // carried in the extra.
            val thisWidget = ComponentName(context.packageName, javaClass.name)
            val appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget)
            // Without the extra, widget keeps its previous value.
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
            // Any other action, including the standard widget update and delete broadcasts, gets
            // the base handling.
            super.onReceive(context, intent)
        }
    }

    private fun scheduleNextUpdate(widget: Widget, context: Context) {
    }
}
