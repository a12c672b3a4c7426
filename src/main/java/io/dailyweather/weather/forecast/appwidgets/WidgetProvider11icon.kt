/*
 * Fills the home-screen widget built from layout_widget_1_1_icon with current weather for the city
 * stored for each widget instance. getRemoteViews loops over this provider's ids and sets the
 * shared widget field. getRemoteView, overriding BaseWidget, then turns the forecast into
 * RemoteViews and hands them to the AppWidgetManager. An ACTION_UPDATE_TIME broadcast can restore
 * the widget field from JSON before rerunning the update, and onDisabled cancels any pending
 * broadcast with that action aimed at this class.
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

class WidgetProvider11icon : BaseWidget() {

    override fun getRemoteViews() {
        val appWidgetIds = appWidgetIds
        if (appWidgetIds != null && appWidgetIds.isNotEmpty()) {
            for (appWidgetId in appWidgetIds) {
                // The lookup uses the widget id converted to a string, and widgets without a saved
                // city get no refresh.
                val city = DatabaseHelper.getInstance(context).findCityByWidget(appWidgetId.toString())
                if (city != null) {
                    // Assigned before weatherInfo, because every iteration replaces this shared
                    // field.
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
        val views = RemoteViews(context.packageName, R.layout.layout_widget_1_1_icon)
        val intent = Intent(context, HomeActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        // The click target is the root view id, and the flags start HomeActivity in a new task
        // with the old stack cleared.
        views.setOnClickPendingIntent(R.id.widget_1_1_icon, PendingIntent.getActivity(context, REQUEST_CODE, intent, 0))

        views.setImageViewResource(R.id.imgIconWeather, getIconMain(currentForecast.weatherIcon))
        views.setTextViewText(R.id.tvCityName, widget.city.localizedName)
        views.setTextViewText(R.id.tvWeather, currentForecast.weatherText)
        // A null imperial unit makes the !! throw, and then nothing below runs for this widget.
        views.setTextViewText(
            R.id.tvTempt,
            convertTemptSimple(context, currentForecast.realFeelTemperature.imperial.value, currentForecast.realFeelTemperature.imperial.unit!!)
        )
        // The daily maximum and minimum are joined by a slash, e.g. converted values "30" and "21"
        // become "30/21".
        views.setTextViewText(R.id.tvTemptMaxAndMin, "${convertTempt(context, dayForecast.temperature.maximum.value)}/" + convertTempt(context, dayForecast.temperature.minimum.value))

        // Nothing is pushed if appWidgetManager is null.
        appWidgetManager?.updateAppWidget(widgetId, views);
        scheduleNextUpdate(widget, context)
        Log.d(TAG, " update11icon");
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
     * Matches intents from getTimeIntent because component, action and request code 0 are equal.
     * The WIDGET extra is ignored when AlarmManager.cancel compares intents.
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
            // A JSON extra replaces the shared widget, and its absence leaves the earlier value in
            // place.
            if (intent.getStringExtra("WIDGET") != null) {
                widget = Gson().fromJson(intent.getStringExtra("WIDGET"), Widget::class.java)
            }
            onUpdate(context, appWidgetManager, appWidgetIds)
        } else {
            // Broadcasts without the custom action go to the base class.
            super.onReceive(context, intent)
        }
    }

    // Intentionally empty: no alarm is scheduled for the next update.
    private fun scheduleNextUpdate(widget: Widget, context: Context) {
    }


}
