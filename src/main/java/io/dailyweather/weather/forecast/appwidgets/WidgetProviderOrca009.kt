/*
 * Renders the Orca 009 widget as a single image. getRemoteView inflates an ordinary view layout,
 * applies bundled fonts and today's localized weekday name, draws the whole view into a bitmap,
 * and sets that bitmap on the one ImageView of the RemoteViews layout before pushing it. Drawing
 * through a bitmap lets the widget show font families, since RemoteViews has no call that takes a
 * Typeface. getRemoteViews walks the bound widget ids, storing a Widget per id before calling
 * weatherInfo. Three bitmap helpers differ only in layout params and measure mode, and buildUpdate
 * paints one text string onto a fixed-size canvas.
 */
package io.dailyweather.weather.forecast.appwidgets

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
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
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

class WidgetProviderOrca009 : BaseWidget() {

    override fun getRemoteView(
        widgetId: Int,
        currentForecast: CurrentForecast,
        dayForecast: DayForecast,
        widget: Widget,
        timeZoneId: String?
    ) {
        val remoteViews =
            RemoteViews(context.packageName, R.layout.layout_widget_orca_009_landscape)
        // Inflated with a null parent, so the view has no layout params until the bitmap helper
        // sets them.
        val view =
            LayoutInflater.from(context).inflate(R.layout.widget_orca_009, null)
        // getFont loads a Typeface for each text view. The inflated view is never shown directly,
        // so these styles appear only in the drawn bitmap.
        view.findViewById<TextView>(R.id.tv_orca_009_dayOfWeek).typeface =
            ResourcesCompat.getFont(context, R.font.metropolis_black)
        view.findViewById<TextView>(R.id.tv_orca_009_date).typeface =
            ResourcesCompat.getFont(context, R.font.metropolis_medium_009)
        view.findViewById<TextView>(R.id.tv_orca_009_location).typeface =
            ResourcesCompat.getFont(context, R.font.metropolis_light)
        view.findViewById<TextView>(R.id.tv_orca_009_content_weather).typeface =
            ResourcesCompat.getFont(context, R.font.metropolis_light)


        // Calendar.getInstance() uses the device default zone and locale, e.g. "Monday" for an
        // English locale.
        view.findViewById<TextView>(R.id.tv_orca_009_dayOfWeek).text = getName(Calendar.DAY_OF_WEEK)

        Log.d(TAG, "getRemoteViews time1 ${Calendar.getInstance().time.time}")
        Log.d(TAG, "getRemoteViews time2 ${Calendar.getInstance(TimeZone.getTimeZone(timeZoneId.orEmpty())).time.time}")
        // The whole inflated view becomes one bitmap, whose pixel size is capped by the display
        // through the AT_MOST measure in getBitmapFromViewAtMost.
        remoteViews.setImageViewBitmap(
            R.id.iv_oraca_009,
            getBitmapFromViewAtMost(context, view)
        )
        appWidgetManager?.updateAppWidget(widgetId, remoteViews)
    }

    /**
     * Works for fields with display names such as DAY_OF_WEEK, MONTH or AM_PM. For fields like
     * YEAR, getDisplayName returns null, which fails against the non-null return type.
     */
    private fun getName(field: Int): String {
        return Calendar
            .getInstance()
            .getDisplayName(
                field,
                Calendar.LONG, Locale.getDefault()
            )
    }

    /**
     * Same as getName but in SHORT style, e.g. "Mon" instead of "Monday".
     */
    private fun getNameShort(field: Int): String {
        return Calendar
            .getInstance()
            .getDisplayName(
                field,
                Calendar.SHORT, Locale.getDefault()
            )
    }

    private fun getName(field: Int, style: Int): String {
        return Calendar
            .getInstance()
            .getDisplayName(
                field,
                style, Locale.getDefault()
            )
    }

    /**
     * Returns the raw numeric field as text. MONTH is zero-based, so January gives "0", while
     * DAY_OF_MONTH on the 7th gives "7".
     */
    private fun getInt(field: Int): String {
        return Calendar.getInstance().get(field).toString()
    }

    override fun getRemoteViews() {
        Log.d(TAG, "getRemoteViews WidgetProviderOrca009")
        val widgetIds = appWidgetIds
        if (widgetIds != null && widgetIds.isNotEmpty()) {
            for (widgetId in widgetIds) {
                // Ids without a stored city are skipped; the shared widget field is set right
                // before weatherInfo for that same id.
                val city = DatabaseHelper.getInstance(context).findCityByWidget("$widgetId")
                if (city != null) {
                    widget = Widget(widgetId, city)
                    weatherInfo(widgetId)
                }
            }
        }
    }

    /**
     * Paints content centered on a 260x165 transparent bitmap. x 130 is half the width, and the
     * baseline at 150 leaves 15 px below it for descenders at text size 85.
     */
    fun buildUpdate(content: String): Bitmap {
        val bBitmap =
            Bitmap
                .createBitmap(
                    260, 165,
                    Bitmap.Config.ARGB_8888
                )

        val canvas = Canvas(bBitmap)

        val paint = Paint()
        // createFromAsset reads the font file from the assets folder and throws if the file is not
        // there.
        val fontHoursTf =
            Typeface.createFromAsset(context.assets, "metropolis_black.ttf")

        paint.isAntiAlias = true
        paint.isSubpixelText = true
        paint.typeface = fontHoursTf
        paint.style = Paint.Style.FILL
        paint.color = Color.WHITE
        paint.textSize = 85f
        paint.textAlign = Paint.Align.CENTER
        canvas.drawText(content, 130f, 150f, paint)
        return bBitmap
    }

    private fun getBitmapFromViewAtMost(ctx: Context, view: View) : Bitmap{
        Log.d(TAG, "getBitmapFromViewAtMost WidgetProviderOrca009")

        // WRAP_CONTENT together with AT_MOST specs lets the view take its content size, capped at
        // the display width and height.
        val layoutParams = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.WRAP_CONTENT,
            ConstraintLayout.LayoutParams.WRAP_CONTENT
        )
        view.layoutParams = layoutParams
        val displayMetrics = ctx.resources.displayMetrics
        Log.d("->>>>","wpx=${displayMetrics.widthPixels}/ hpx=${displayMetrics.heightPixels}")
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
        Log.d("->>>>","wgm=${view.measuredWidth}/ hgm=${view.measuredHeight}")
        Log.d("->>>>","wgm=${view.measuredWidth}/ hgm=${view.measuredHeight}")
        // Laying out at the origin with the measured size gives the view its bounds before
        // drawing. A zero width or height would make createBitmap throw.
        view.layout(
            0,
            0,
            view.measuredWidth,
            view.measuredHeight
        )
        val bmp = Bitmap.createBitmap(
            view.measuredWidth,
            view.measuredHeight,
            Bitmap.Config.ARGB_8888
        )
        val c = Canvas(bmp)
        // Passing the view's own bounds lays it out again at the same position.
        view.layout(
            view.left,
            view.top,
            view.right,
            view.bottom
        )
        // Draws the view tree into the ARGB_8888 bitmap, which uses four bytes per pixel.
        view.draw(c)
        return bmp
    }

    private fun getBitmapFromViewExactly(ctx: Context, view: View) : Bitmap{
        val layoutParams = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.MATCH_PARENT,
            460
        )
        view.layoutParams = layoutParams
        val displayMetrics = ctx.resources.displayMetrics
        Log.d("->>>>","wpx=${displayMetrics.widthPixels}/ hpx=${displayMetrics.heightPixels}")
        // EXACTLY forces the full display size whatever the params say. A 1080x2340 display
        // therefore yields a bitmap of about 10.1 MB (1080 x 2340 x 4 bytes).
        view.measure(
            View.MeasureSpec.makeMeasureSpec(
                displayMetrics.widthPixels,
                View.MeasureSpec.EXACTLY
            ),
            View.MeasureSpec.makeMeasureSpec(
                displayMetrics.heightPixels,
                View.MeasureSpec.EXACTLY
            )
        )
        view.layout(
            0,
            0,
            view.measuredWidth,
            view.measuredHeight
        )
        val bmp = Bitmap.createBitmap(
            view.measuredWidth,
            view.measuredHeight,
            Bitmap.Config.ARGB_8888
        )
        val c = Canvas(bmp)
        view.layout(
            view.left,
            view.top,
            view.right,
            view.bottom
        )
        view.draw(c)
        return bmp
    }

    private fun getBitmapFromViewUnspecified(ctx: Context, view: View) : Bitmap{
        val layoutParams = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.MATCH_PARENT,
            270
        )
        view.layoutParams = layoutParams
        val displayMetrics = ctx.resources.displayMetrics
        Log.d("->>>>","wpx=${displayMetrics.widthPixels}/ hpx=${displayMetrics.heightPixels}")
        // UNSPECIFIED treats the display size only as a hint, so the view measures to its full
        // desired size, which can exceed the screen.
        view.measure(
            View.MeasureSpec.makeMeasureSpec(
                displayMetrics.widthPixels,
                View.MeasureSpec.UNSPECIFIED
            ),
            View.MeasureSpec.makeMeasureSpec(
                displayMetrics.heightPixels,
                View.MeasureSpec.UNSPECIFIED
            )
        )
        view.layout(
            0,
            0,
            view.measuredWidth,
            view.measuredHeight
        )
        val bmp = Bitmap.createBitmap(
            view.measuredWidth,
            view.measuredHeight,
            Bitmap.Config.ARGB_8888
        )
        val c = Canvas(bmp)
        view.layout(
            view.left,
            view.top,
            view.right,
            view.bottom
        )
        view.draw(c)
        return  bmp
    }



}
