/*
 * Drives the 3x1 weather widget. For every bound widget id it looks up the city stored for that
 * id, keeps it in the shared widget field and hands the id to weatherInfo. getRemoteView turns a
 * current and a daily forecast into one RemoteViews tree and pushes it to the AppWidgetManager.
 * Temperatures, wind speed and their units go through the app's unit helpers, while humidity,
 * precipitation, visibility and pressure are printed as value plus unit. An ACTION_UPDATE_TIME
 * broadcast may carry the Widget as JSON; onReceive restores it and reruns onUpdate for all ids of
 * this provider, and onDisabled cancels alarms matching that action.
 */
package io.dailyweather.weather.forecast.appwidgets

import android.app.AlarmManager
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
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
import io.dailyweather.weather.forecast.utils.conventSpeed
import io.dailyweather.weather.forecast.utils.getNameUnitWindSpeed
import io.dailyweather.weather.forecast.utils.getUnitTempt
import io.dailyweather.weather.forecast.utils.DecimalUtils
import io.dailyweather.weather.forecast.utils.UnitPressure
import io.dailyweather.weather.forecast.view.activity.HomeActivity

class WidgetProvider31 : BaseWidget() {
    override fun getRemoteViews() {
        val widgetIds = appWidgetIds
        // A null or empty id array means no widget is placed, so the loop is skipped entirely.
        if (widgetIds != null && widgetIds.isNotEmpty()) {
            for (widgetId in widgetIds) {
                // The city is keyed by the widget id as a string; ids with no stored city get no
                // update in this pass.
                val city = DatabaseHelper.getInstance(context).findCityByWidget("$widgetId")
                if (city != null) {
                    // widget is shared state, so it must be assigned before weatherInfo runs for
                    // the same id; each iteration overwrites the previous value.
                    widget = Widget(widgetId, city)
                    weatherInfo(widgetId)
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
        val views =
            RemoteViews(context.packageName, R.layout.layout_widget_3_1)

        val intent = Intent(context, HomeActivity::class.java)
        // NEW_TASK is needed to start an activity from a non-activity context. CLEAR_TASK makes
        // HomeActivity the only activity in that task when the widget is tapped.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        views.setOnClickPendingIntent(
            R.id.widget_3_1,
            PendingIntent.getActivity(context, REQUEST_CODE, intent, 0)
        )
        // RemoteViews.setString calls setTimeZone(String) on both views by reflection, so they
        // must expose that method; with a null id they keep their layout's zone.
        if (timeZoneId != null) {
            views.setString(R.id.tvDay, "setTimeZone", timeZoneId)
            views.setString(R.id.tvTimeCurrent, "setTimeZone", timeZoneId)
        }
        views.setTextViewText(R.id.tvTemptUnit, context.getUnitTempt().name)
        views.setImageViewResource(R.id.imgIconWeather, getIconMain(currentForecast.weatherIcon))
        // The !! makes a missing unit throw, which ends this update before updateAppWidget is
        // reached.
        views.setTextViewText(
            R.id.tvTempt,
            convertTemptSimple(
                context,
                currentForecast.temperature.imperial.value,
                currentForecast.temperature.imperial.unit!!
            )
        )
        views.setTextViewText(R.id.tvWeather, currentForecast.weatherText)
        views.setTextViewText(
            R.id.tvFeelsLike,
            convertTemptSimple(
                context,
                currentForecast.realFeelTemperature.imperial.value,
                currentForecast.realFeelTemperature.imperial.unit!!
            )
        )
        views.setTextViewText(
            R.id.tvMinTempt,
            convertTempt(context, dayForecast.temperature.minimum.value)
        )
        views.setTextViewText(
            R.id.tvMaxTempt,
            convertTempt(context, dayForecast.temperature.maximum.value)
        )
        // Shows city and country, e.g. Paris and France give "Paris, France".
        views.setTextViewText(
            R.id.tvCityName,
            widget.city.localizedName + ", " + widget.city.country.localizedName
        )
        // The humidity number is followed by a space and a percent sign, e.g. 65 becomes "65 %".
        views.setTextViewText(
            R.id.tvHumidity,
            "${currentForecast.relativeHumidity} %"
        )
        views.setTextViewText(
            R.id.tvPrecipit,
            "${currentForecast.precip1hr.imperial.value} ${currentForecast.precip1hr.imperial.unit}"
        )
        // The pointer drawable is decoded fresh on each update and then rotated clockwise by the
        // wind direction in degrees.
        val windPointer = BitmapFactory.decodeResource(
            context.resources,
            R.drawable.wind_pointer
        )
        val matrix = Matrix()
        matrix.postRotate(currentForecast.wind.direction.degrees.toFloat())

        // createBitmap with a matrix sizes the result to the rotated bounds, so at 45 degrees a
        // 100x100 pointer becomes about 142x142; true turns on filtering to smooth the edges.
        val rotatedBitmap = Bitmap.createBitmap(
            windPointer,
            0,
            0,
            windPointer.width,
            windPointer.height,
            matrix,
            true
        )
        views.setImageViewBitmap(R.id.imgCompass, rotatedBitmap)
        views.setTextViewText(
            R.id.tvWindSpeed,
            conventSpeed(context, DecimalUtils.round(currentForecast.wind.speed.metric.value * 1.60934, 1).toFloat())
        )
        views.setTextViewText(R.id.tvWindSpeedUnit, getNameUnitWindSpeed(context))
        views.setTextViewText(
            R.id.tvVisibility,
            "${currentForecast.visibility.imperial.value} ${currentForecast.visibility.imperial.unit}"
        )
        views.setTextViewText(
            R.id.tvPressure,
            "${currentForecast.pressure.metric.value} ${UnitPressure.INHG}"
        )
        // Nothing is pushed when the manager is null.
        appWidgetManager?.updateAppWidget(widgetId, views)
        scheduleNextUpdate(widget, context)
        Log.d(TAG, " update31")
    }

    private fun scheduleNextUpdate(widget: Widget, context: Context) {
    }

    override fun onDisabled(context: Context) {
        super.onDisabled(context)
        Log.d(javaClass.simpleName, "Disable updates for this widget")
        cancelUpdate(context)
    }

    /**
     * AlarmManager.cancel matches by Intent.filterEquals, which ignores extras, so this
     * action-and-class intent also matches alarms whose intent carries a WIDGET extra.
     */
    private fun cancelUpdate(context: Context) {
        val alarmManager: AlarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarmManager.cancel(getTimeIntentCancel(context))

    }

    private fun getTimeIntentCancel(context: Context): PendingIntent {
        val intent = Intent(context, javaClass)
        intent.action = ACTION_UPDATE_TIME
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT)
    }

    private fun getTimeIntent(widget: Widget, context: Context): PendingIntent {
        val intent = Intent(context, javaClass)
        intent.action = ACTION_UPDATE_TIME
        intent.putExtra("WIDGET", Gson().toJson(widget))
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
    }

    /**
     * Only ACTION_UPDATE_TIME is handled here; all other broadcasts, including the standard widget
     * ones, go to the superclass.
     */
    override fun onReceive(context: Context, intent: Intent) {
        if (ACTION_UPDATE_TIME == intent.action) {
            val appWidgetManager: AppWidgetManager = AppWidgetManager.getInstance(context)
            val appWidgetIds: IntArray = appWidgetManager.getAppWidgetIds(
                ComponentName(context.packageName, javaClass.name)
            )
            // When the broadcast carries a serialized Widget, it replaces the shared widget field
            // before onUpdate runs for every id of this provider class.
            if (intent.getStringExtra("WIDGET") != null) {
                widget = Gson().fromJson(
                    intent.getStringExtra("WIDGET"),
                    Widget::class.java
                )
            }
            onUpdate(context, appWidgetManager, appWidgetIds)
        } else {
            super.onReceive(context, intent)
        }

    }
}
