/*
 * Renders the 2x3 weather widget, which shows city, time, date, icon, real-feel temperature with
 * its unit name, and the day's high and low. getRemoteViews resolves each widget id to its stored
 * city, sets the inherited widget field, then calls weatherInfo for that id. getRemoteView builds
 * the layout from the forecast and hands it to AppWidgetManager. onReceive treats
 * ACTION_UPDATE_TIME as a refresh of every id of this provider, first restoring widget from the
 * JSON extra when one is present.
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
import io.dailyweather.weather.forecast.utils.getUnitTempt
import io.dailyweather.weather.forecast.view.activity.HomeActivity

class WidgetProvider23 : BaseWidget() {

    override fun getRemoteViews() {
        if (appWidgetIds != null && !appWidgetIds!!.isEmpty()) {
            for (widgetID in appWidgetIds!!) {
                // An id with no saved city gets no widget assignment and no weatherInfo call.
                val city = DatabaseHelper.getInstance(context).findCityByWidget(widgetID.toString())
                if (city != null) {
                    // This is set before weatherInfo(widgetID), so widget matches the id being
                    // processed.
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

        val remoteViews = RemoteViews(context.packageName, R.layout.layout_widget_2_3)
        val intent = Intent(context, HomeActivity::class.java)
        // CLEAR_TASK, which needs NEW_TASK, clears the existing task so each tap starts
        // HomeActivity afresh.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        remoteViews.setOnClickPendingIntent(
            R.id.widget_2_3,
            PendingIntent.getActivity(context, REQUEST_CODE, intent, 0)
        )
        // Unlike the 2x2 widget, the zone is passed even when timeZoneId is null.
        remoteViews.setString(R.id.tvTimeCurrent, "setTimeZone", timeZoneId)
        remoteViews.setString(R.id.tvDate, "setTimeZone", timeZoneId)
        val city = widget.city
        remoteViews.setTextViewText(R.id.tvCityName, city.localizedName)
        remoteViews.setImageViewResource(
            R.id.imgIconWeather,
            getIconMain(currentForecast.weatherIcon)
        )
        // Only the imperial real-feel value is read; unit!! throws if the unit is missing.
        val tempt = currentForecast.realFeelTemperature.imperial.value
        val unit = currentForecast.realFeelTemperature.imperial.unit
        remoteViews.setTextViewText(
            R.id.tvTempt,
            convertTemptSimple(context, tempt, unit!!) + context.getUnitTempt().name
        )
        // The day's maximum and minimum are converted separately and joined with a slash, e.g.
        // converted values "30" and "21" show as "30/21".
        val tempMax = convertTempt(context, dayForecast.temperature.maximum.value)
        val tempMin = convertTempt(context, dayForecast.temperature.minimum.value)
        remoteViews.setTextViewText(
            R.id.tvTemptMaxAndMin,
            "$tempMax/$tempMin"
        )
        // The update is skipped when appWidgetManager is null.
        appWidgetManager?.updateAppWidget(widgetId, remoteViews)
        scheduleNextUpdate(widget, context)
        Log.d(TAG, " update23")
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
     * The target class, action and request code 0 match getTimeIntent, and extras are not
     * compared, so this intent identifies the same scheduled broadcast. FLAG_CANCEL_CURRENT drops
     * the existing one.
     */
    private fun getTimeIntentCancel(context: Context): PendingIntent {
        val intent = Intent(context, javaClass)
        intent.action = ACTION_UPDATE_TIME
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT)
    }

    private fun getTimeIntent(widget: Widget, context: Context): PendingIntent {
        val intent = Intent(context, javaClass)
        intent.action = ACTION_UPDATE_TIME
        // Gson carries the widget through the broadcast; onReceive turns it back into a Widget.
        intent.putExtra("WIDGET", Gson().toJson(widget))
        // Because request code 0 is shared by all widgets of this class, FLAG_UPDATE_CURRENT
        // overwrites the extra of the one pending broadcast.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
    }

    override fun onReceive(context: Context, intent: Intent) {
        if (ACTION_UPDATE_TIME == intent.action) {
            val appWidgetManager = AppWidgetManager.getInstance(context)
            val thisWidget = ComponentName(context.packageName, javaClass.name)
            // Every placed 2x3 widget is refreshed, whichever widget the extra named.
            val appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget)
            // If the extra is absent, the previous widget value stays.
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
            // Other broadcasts, such as the standard widget update or delete actions, follow the
            // base handling.
            super.onReceive(context, intent)
        }
    }

    fun scheduleNextUpdate(widget: Widget, context: Context) {
    }
}
