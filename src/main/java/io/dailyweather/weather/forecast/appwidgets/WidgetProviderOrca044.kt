/*
 * Renders a date-and-time widget by drawing an inflated layout into a bitmap and placing it in the
 * RemoteViews image. getRemoteViews finds the stored city for each widget id, sets the shared
 * widget field and calls weatherInfo. getRemoteView sets the fonts, fills the day, month-and-year
 * and time texts, then renders the bitmap and pushes the update. No alarm is scheduled here, so
 * the shown time changes only when another update arrives.
 */
package io.dailyweather.weather.forecast.appwidgets

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.RemoteViews
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat

import io.dailyweather.weather.forecast.R
import io.dailyweather.weather.forecast.core.CurrentForecast
import io.dailyweather.weather.forecast.core.DayForecast
import io.dailyweather.weather.forecast.helper.DatabaseHelper
import io.dailyweather.weather.forecast.utils.getHours
import io.dailyweather.weather.forecast.utils.getTimeSettings
import io.dailyweather.weather.forecast.view.activity.UnitTypeTime

import java.util.Calendar
import java.util.Locale

class WidgetProviderOrca044 : BaseWidget() {
    override fun getRemoteView(
        widgetId: Int,
        currentForecast: CurrentForecast,
        dayForecast: DayForecast,
        widget: Widget,
        timeZoneId: String?
    ) {
        val remoteViews =
            RemoteViews(
                context.packageName,
                R.layout.layout_widget_orca_044_landscape
            )
        val view: View =
            LayoutInflater.from(context).inflate(R.layout.widget_orca_044_edit, null)
        view.findViewById<TextView>(R.id.tv_orca_044_day_of_week).typeface = ResourcesCompat.getFont(context, R.font.porter_bold)
        view.findViewById<TextView>(R.id.tv_orca_044_date).typeface = ResourcesCompat.getFont(context, R.font.porter_bold)
        view.findViewById<TextView>(R.id.tv_orca_044_time).typeface = ResourcesCompat.getFont(context, R.font.product_sans_bold)
        view.findViewById<TextView>(R.id.tv_orca_044_day).typeface = ResourcesCompat.getFont(context, R.font.product_sans_bold)
        view.findViewById<TextView>(R.id.tv_orca_044_location).typeface = ResourcesCompat.getFont(context, R.font.fivosans_light_oblique)
        view.findViewById<TextView>(R.id.tv_orca_044_content_weather).typeface = ResourcesCompat.getFont(context, R.font.fivosans_light_oblique)

        view.findViewById<TextView>(R.id.tv_orca_044_day).text = getInt(Calendar.DATE)
        // Shows the full month name, a space and the year number, all read from the current
        // Calendar.
        view.findViewById<TextView>(R.id.tv_orca_044_date).text = getName(Calendar.MONTH)+" "+ getInt(Calendar.YEAR)
        // In 12h mode the marker comes from Calendar.AM_PM in the default locale, such as "PM",
        // and is appended with no space. The hours and minutes are the first five characters of
        // getHours, so shorter output throws StringIndexOutOfBoundsException.
        view.findViewById<TextView>(R.id.tv_orca_044_time).text = getHours(context, System.currentTimeMillis()).substring(0, 5)+(if (getTimeSettings(context) == UnitTypeTime._12h) getName(Calendar.AM_PM, Calendar.SHORT) else "")
        remoteViews.setImageViewBitmap(R.id.iv_oraca_044, getBitmapFromViewAtMost(context, view))
        appWidgetManager?.updateAppWidget(widgetId, remoteViews)
    }

    private fun getName(field: Int): String {
        return Calendar.getInstance().getDisplayName(field, Calendar.LONG, Locale.getDefault())
    }

    /**
     * The size argument picks the style, Calendar.SHORT or Calendar.LONG, for the field's display
     * name in the default locale.
     */
    private fun getName(field: Int, size: Int): String {
        return Calendar.getInstance().getDisplayName(field, size, Locale.getDefault())
    }

    private fun getInt(field: Int): String {
        return Calendar.getInstance().get(field).toString()
    }
    override fun getRemoteViews() {
        Log.d(TAG, "getRemoteViews WidgetProviderOrca044")
        // Ids without a stored city are skipped. For the rest, the shared widget field is replaced
        // before weatherInfo is called, so it ends as the last matched id.
        val widgetIds = appWidgetIds
        if (widgetIds != null && widgetIds.isNotEmpty()) {
            for (widgetId in widgetIds) {
                val city = DatabaseHelper.getInstance(context)
                    .findCityByWidget(widgetId.toString())
                if (city != null) {
                    widget = Widget(widgetId, city)
                    weatherInfo(widgetId)
                }
            }
        }
    }

    // Renders the inflated layout off-screen into a bitmap for the widget's image view
    private fun getBitmapFromViewAtMost(ctx: Context, view: View): Bitmap {
        Log.d(TAG, "getBitmapFromViewAtMost WidgetProviderOrca026")
        // Needed because inflating with a null root leaves the view without layout params before
        // it is measured.
        view.layoutParams =
            ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
            )

        val displayMetrics: DisplayMetrics = ctx.resources.displayMetrics
        Log.d("->>>>", "wpx=" + displayMetrics.widthPixels + "/ hpx=" + displayMetrics.heightPixels)
        // Both dimensions are capped at the screen size with AT_MOST, so the wrap-content layout
        // takes its natural size up to the display bounds.
        view.measure(
            View.MeasureSpec.makeMeasureSpec(
                displayMetrics.widthPixels,
                View.MeasureSpec.AT_MOST
            ),
            View.MeasureSpec.makeMeasureSpec(
                displayMetrics.heightPixels,
                View.MeasureSpec.AT_MOST
            )
        )
        Log.d("->>>>", "wgm=" + view.measuredWidth + "/ hgm=" + view.measuredHeight)
        Log.d("->>>>", "wgm=" + view.measuredWidth + "/ hgm=" + view.measuredHeight)
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)

        // The bitmap takes the measured size. Content that measures to zero in either dimension
        // makes createBitmap throw IllegalArgumentException.
        val bitmapHolder =
            Bitmap.createBitmap(view.measuredWidth, view.measuredHeight, Bitmap.Config.ARGB_8888)
        val canvasHolder = Canvas(bitmapHolder)
        view.layout(view.left, view.top, view.right, view.bottom)
        view.draw(canvasHolder)
        return bitmapHolder

    }

}
