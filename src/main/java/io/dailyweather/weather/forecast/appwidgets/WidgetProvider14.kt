/*
 * Renders the 1x4 home-screen weather widget. For each bound id with a stored city, it sets the
 * shared widget field and asks weatherInfo for that id. getRemoteView builds the view with a
 * tap-to-open HomeActivity, clock time zones, the city photo, icon, name, weather text, real-feel
 * temperature and the day's max/min, then pushes it. It then calls scheduleNextUpdate.
 * ACTION_UPDATE_TIME broadcasts restore the Widget from a JSON extra and rerun onUpdate, and
 * disabling the last instance cancels the matching alarm.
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
import io.dailyweather.weather.forecast.icon.getIconMain
import io.dailyweather.weather.forecast.utils.convertTempt
import io.dailyweather.weather.forecast.utils.convertTemptSimple
import io.dailyweather.weather.forecast.view.activity.HomeActivity

class WidgetProvider14 : BaseWidget() {

    override fun getRemoteViews() {
        // Null or empty appWidgetIds means no work. Ids whose text form has no city in the
        // database are skipped, and the rest each get widget set just before weatherInfo.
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
        val remoteViews = RemoteViews(context.packageName, R.layout.layout_widget_1_4)


        val intent = Intent(context, HomeActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }
        // All instances share REQUEST_CODE and an equal intent, so one PendingIntent serves them
        // all. Tapping starts HomeActivity in a new, cleared task.
        remoteViews.setOnClickPendingIntent(
            R.id.widget_1_4,
            PendingIntent.getActivity(context, REQUEST_CODE, intent, 0)
        )

        // Reflection calls setTimeZone(String) on tvTime and tvDateTime, so both must expose it. A
        // null timeZoneId leaves their zone as it was.
        timeZoneId?.let {
            remoteViews.setString(R.id.tvTime, "setTimeZone", it)
            remoteViews.setString(R.id.tvDateTime, "setTimeZone", it)
        }

        // The cached bitmap is the photo loaded for this widget's city. Only when it is null is the
        // city photo loaded here.
        bitmap?.let {
            remoteViews.setImageViewBitmap(R.id.imgCity, it)
        } ?: context.loadBitmap(DatabaseHelper.getInstance(context).getLocationPhoto(widget.city.key)) { bitmap ->
            this.bitmap = bitmap
            remoteViews.setImageViewBitmap(R.id.imgCity, bitmap)
        }

        remoteViews.setImageViewResource(R.id.imgIconWeather, getIconMain(currentForecast.weatherIcon))
        remoteViews.setTextViewText(R.id.tvCityName, widget.city.localizedName)
        remoteViews.setTextViewText(R.id.tvWeather, currentForecast.weatherText)

        val realFeelUnits = currentForecast.realFeelTemperature.imperial
        // Unlike the 1x3 widget, no unit name is appended here. The real-feel unit must be
        // non-null or the !! throws.
        remoteViews.setTextViewText(
            R.id.tvTempt,
            convertTemptSimple(context, realFeelUnits.value, realFeelUnits.unit!!)
        )

        // The maximum comes first and the minimum second, joined by a slash, each formatted by
        // convertTempt from the raw forecast value.
        remoteViews.setTextViewText(
            R.id.tvTemptMaxAndMin,
            convertTempt(context, dayForecast.temperature.maximum.value) +
                    "/" + convertTempt(context,
                dayForecast.temperature.minimum.value)
        )

        // Nothing is pushed when appWidgetManager is null.
        appWidgetManager?.updateAppWidget(widgetId, remoteViews)

        scheduleNextUpdate(widget, context)
        Log.d(TAG, " update14")
    }

    override fun onDisabled(context: Context) {
        super.onDisabled(context)
        Log.d(javaClass.simpleName, "Disable updates for this widget")
        // This runs after the base handling when the last instance of this widget is removed, and
        // it drops the pending time-update alarm.
        cancelUpdate(context)
    }

    private fun cancelUpdate(context: Context) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarmManager.cancel(getTimeIntentCancel(context))
    }

    private fun getTimeIntentCancel(context: Context): PendingIntent {
        // The alarm is matched by action and target class only (filterEquals), so leaving out the
        // WIDGET extra still cancels an alarm set with getTimeIntent.
        val intent = Intent(context, javaClass).apply { action = ACTION_UPDATE_TIME }
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT)
    }

    private fun getTimeIntent(widget: Widget, context: Context): PendingIntent {
        val intent = Intent(context, javaClass).apply {
            action = ACTION_UPDATE_TIME
            putExtra("WIDGET", Gson().toJson(widget))
        }
        // FLAG_UPDATE_CURRENT keeps an existing matching PendingIntent and replaces its extras, so
        // the newest serialized Widget wins.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
    }

    override fun onReceive(context: Context, intent: Intent) {
        // Only ACTION_UPDATE_TIME is handled here. It reloads the Widget from JSON when the extra
        // exists, then refreshes every id of this provider class.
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

    fun scheduleNextUpdate(widget: Widget, context: Context) {
    }
}
