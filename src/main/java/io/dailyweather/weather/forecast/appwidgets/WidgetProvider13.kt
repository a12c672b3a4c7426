/*
 * Renders the 1x3 home-screen weather widget. getRemoteViews walks every bound widget id, looks up
 * the city stored for that id, sets the widget field and calls weatherInfo for that id.
 * getRemoteView then fills one RemoteViews with the city name, weather text and icon, the
 * real-feel temperature, clock time zones and a city photo, and pushes it to that id. The widget
 * and bitmap fields live in BaseWidget and are shared across calls. onReceive turns
 * ACTION_UPDATE_TIME broadcasts into a full onUpdate pass over this provider's ids.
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
import io.dailyweather.weather.forecast.utils.convertTemptSimple
import io.dailyweather.weather.forecast.utils.getUnitTempt
import io.dailyweather.weather.forecast.view.activity.HomeActivity

class WidgetProvider13 : BaseWidget() {

    override fun getRemoteViews() {
        // Does nothing when appWidgetIds is null or empty, and skips ids with no stored city. The
        // shared widget field is reassigned on each pass, so it holds the current id's city while
        // weatherInfo runs for that id.
        appWidgetIds?.let { ids ->
            if (ids.isNotEmpty()) {
                for (widgetId in ids) {
                    // Cities are stored under the widget id as text, so id 42 is looked up with
                    // "42".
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
        val remoteViews = RemoteViews(context.packageName, R.layout.layout_widget_1_3)

        val intent = Intent(context, HomeActivity::class.java).apply { flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK }
        // Every widget of this class uses the same REQUEST_CODE and an equal intent, so they all
        // share one PendingIntent that opens HomeActivity in a new, cleared task.
        remoteViews.setOnClickPendingIntent(R.id.widget_1_3, PendingIntent.getActivity(context, REQUEST_CODE, intent, 0))

        val realFeel = currentForecast.realFeelTemperature.imperial
        // Shows the imperial real-feel value, converted from the unit the forecast reports, plus
        // the name of the configured temperature unit. The unit must be non-null, or the !! throws
        // before anything is pushed.
        remoteViews.setTextViewText(R.id.tvTempt, convertTemptSimple(context, realFeel.value, realFeel.unit!!) + getUnitTempt(context).name)

        // setString calls setTimeZone(String) on these views by reflection, so both layout views
        // need that method, as TextClock has. With a null timeZoneId they keep whatever zone they
        // already use.
        timeZoneId?.let {
            remoteViews.setString(R.id.tvTime, "setTimeZone", it)
            remoteViews.setString(R.id.tvDate, "setTimeZone", it)
        }

        remoteViews.setTextViewText(R.id.tvCityName, widget.city.localizedName)
        remoteViews.setTextViewText(R.id.tvWeather, currentForecast.weatherText)
        remoteViews.setImageViewResource(R.id.imgIconWeather, getIconMain(currentForecast.weatherIcon))

        // The bitmap field holds the photo loaded for this widget's city. The city photo is loaded
        // here only when it is null.
        bitmap?.let {
            remoteViews.setImageViewBitmap(R.id.imgCity, it)
        } ?: run {
            // The let block yields Unit, which is never null, so this branch runs only when bitmap
            // is null. The loaded photo is kept in bitmap, and this class never clears it, so
            // every later call reuses it.
            context.loadBitmap(DatabaseHelper.getInstance(context).getLocationPhoto(widget.city.key)) { bmp ->
                bitmap = bmp
                remoteViews.setImageViewBitmap(R.id.imgCity, bmp)
            }
        }

        // If the base class has no appWidgetManager, the built views are silently dropped.
        appWidgetManager?.updateAppWidget(widgetId, remoteViews)
        Log.d(TAG, " update13")
    }

    override fun onDisabled(context: Context) {
        super.onDisabled(context)
        Log.d(javaClass.simpleName, "Disable updates for this widget")
    }

    private fun scheduleNextUpdate(widget: Widget, context: Context) {
        // Nothing logic here
    }

    private fun cancelUpdate(context: Context) {
        // AlarmManager cancels any alarm whose intent matches by filterEquals (action and target
        // class, extras ignored). So this intent, built without the WIDGET extra, also matches one
        // built by getTimeIntent.
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarmManager.cancel(getTimeIntentCancel(context))
    }

    private fun getTimeIntentCancel(context: Context): PendingIntent {
        val intent = Intent(context, javaClass).apply { action = ACTION_UPDATE_TIME }
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT)
    }

    private fun getTimeIntent(widget: Widget, context: Context): PendingIntent {
        val intent = Intent(context, javaClass).apply {
            action = ACTION_UPDATE_TIME
            putExtra("WIDGET", Gson().toJson(widget))
        }
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT)
    }

    /**
     * For ACTION_UPDATE_TIME, the Widget is rebuilt from its JSON extra before onUpdate runs, when
     * the extra is present. Otherwise the previous value stays. All ids for this exact provider
     * class are then refreshed. Any other action goes to the base receiver.
     */
    override fun onReceive(context: Context, intent: Intent) {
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
