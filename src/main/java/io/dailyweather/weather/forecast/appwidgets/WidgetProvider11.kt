/*
 * Fills the home-screen widget built from layout_widget_1_1 with current weather for the city
 * linked to each widget instance. getRemoteViews walks this provider's widget ids, and
 * getRemoteView, a BaseWidget override, receives the forecast, fills the views and pushes them to
 * the AppWidgetManager. The shared widget field holds the current city between these steps. It is
 * also refilled from a JSON extra when an ACTION_UPDATE_TIME broadcast arrives, and onDisabled
 * cancels the pending broadcast carrying that action.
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

class WidgetProvider11 : BaseWidget() {

    override fun getRemoteViews() {
        val appWidgetIds = appWidgetIds
        if (appWidgetIds != null && appWidgetIds.isNotEmpty()) {
            for (appWidgetId in appWidgetIds) {
                // City rows are keyed by the widget id as a string, and ids with no saved city are
                // skipped, so they keep whatever they last showed.
                val city = DatabaseHelper.getInstance(context).findCityByWidget(appWidgetId.toString())
                if (city != null) {
                    // The shared widget field must be set before weatherInfo runs, since the loop
                    // overwrites it for each id.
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
        val views = RemoteViews(context.packageName, R.layout.layout_widget_1_1)
        val intent = Intent(context, HomeActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        // A tap anywhere on the root view opens HomeActivity in a fresh task, clearing the app's
        // existing activity stack.
        views.setOnClickPendingIntent(R.id.widget_1_1, PendingIntent.getActivity(context, REQUEST_CODE, intent, 0))

        views.setImageViewResource(R.id.imgIconWeather, getIconMain(currentForecast.weatherIcon))
        views.setTextViewText(R.id.tvCityName, widget.city.localizedName)
        views.setTextViewText(R.id.tvWeather, currentForecast.weatherText)
        // The feels-like value is read from the imperial reading with its own unit, and a null
        // unit throws here, so the widget is not updated.
        views.setTextViewText(
            R.id.tvTempt,
            convertTemptSimple(context, currentForecast.realFeelTemperature.imperial.value, currentForecast.realFeelTemperature.imperial.unit!!)
        )
        // If the converted results are "30" and "21", this shows "30/21", maximum first.
        views.setTextViewText(R.id.tvTemptMaxAndMin, "${convertTempt(context, dayForecast.temperature.maximum.value)}/" + convertTempt(context, dayForecast.temperature.minimum.value))

        // No update is pushed when appWidgetManager is null.
        appWidgetManager?.updateAppWidget(widgetId, views);
        scheduleNextUpdate(widget, context)
        Log.d(TAG, " update11");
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
     * Uses the same component, action and request code 0 as getTimeIntent, so AlarmManager.cancel
     * matches a pending intent made there. Extras such as WIDGET play no part in that match.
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
            // The widget is rebuilt from the broadcast's JSON, and without that extra the field
            // keeps its previous value.
            if (intent.getStringExtra("WIDGET") != null) {
                widget = Gson().fromJson(intent.getStringExtra("WIDGET"), Widget::class.java)
            }
            onUpdate(context, appWidgetManager, appWidgetIds)
        } else {
            // Other broadcasts, including the standard widget ones, go to the base class for
            // normal dispatch.
            super.onReceive(context, intent)
        }
    }

    // Intentionally empty: no alarm is scheduled for the next update.
    private fun scheduleNextUpdate(widget: Widget, context: Context) {
    }


}
