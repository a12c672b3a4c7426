/*
 * Draws a dashed half ellipse inside the padding. When sunrise and sunset are set, it writes the
 * labelFormatter texts under the two ends. When currentTime is also set, it places the sun on the
 * arc by how far that minute lies between sunrise and sunset. Each property setter calls
 * invalidate, so assigning any of them redraws the view.
 */
package io.dailyweather.weather.forecast.view.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import kotlin.math.cos
import kotlin.math.sin

/**
 * The sun's path as a half ellipse from sunrise (left) to sunset (right), the sun on it at
 * currentTime, and the two times written under the ends by labelFormatter.
 */
class SunriseSunsetView(context: Context, attributes: AttributeSet) : View(context, attributes) {

    interface SunriseSunsetLabelFormatter {
        fun formatSunriseLabel(sunrise: Time): String
        fun formatSunsetLabel(sunset: Time): String
    }

    var sunriseTime: Time? = null
        set(value) { field = value; invalidate() }
    var sunsetTime: Time? = null
        set(value) { field = value; invalidate() }
    var currentTime: Time? = null
        set(value) { field = value; invalidate() }
    var labelFormatter: SunriseSunsetLabelFormatter? = null
        set(value) { field = value; invalidate() }

    private val paintTrack = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        style = Paint.Style.STROKE
        strokeWidth = dp(1.5f)
        pathEffect = DashPathEffect(floatArrayOf(dp(4f), dp(4f)), 0f)
    }
    private val paintSun = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#FFEB3B") }
    private val paintLabel = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12f, resources.displayMetrics)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val sunRadius = dp(8f)
        val labelHeight = paintLabel.textSize * 1.5f
        // The sun's radius is kept clear at both ends and the label line below. For example, a 300
        // px width, no padding and density 2 give sunRadius 16 and rx 134.
        val rx = (width - paddingLeft - paddingRight) / 2f - sunRadius
        val ry = height - paddingTop - paddingBottom - labelHeight - 2 * sunRadius
        // A view too small to hold the arc draws nothing.
        if (rx <= 0 || ry <= 0) return
        val cx = paddingLeft + sunRadius + rx
        val cy = paddingTop + sunRadius + ry
        // Starting at 180° and sweeping 180° traces the upper half, because Android angles run
        // clockwise from three o'clock with y pointing down.
        canvas.drawArc(RectF(cx - rx, cy - ry, cx + rx, cy + ry), 180f, 180f, false, paintTrack)

        val sunrise = sunriseTime ?: return
        val sunset = sunsetTime ?: return
        labelFormatter?.let {
            val baseline = cy + labelHeight
            paintLabel.textAlign = Paint.Align.LEFT
            canvas.drawText(it.formatSunriseLabel(sunrise), paddingLeft.toFloat(), baseline, paintLabel)
            paintLabel.textAlign = Paint.Align.RIGHT
            canvas.drawText(it.formatSunsetLabel(sunset), (width - paddingRight).toFloat(), baseline, paintLabel)
        }

        val now = currentTime ?: return
        // With sunrise 6:30 (390) and sunset 18:30 (1110), day is 720. Now 12:30 (750) gives
        // fraction 0.5 and angle 270°, which puts the sun at the top (cx, cy − ry). A sunset at or
        // before sunrise hides the sun.
        val day = minutes(sunset) - minutes(sunrise)
        if (day <= 0) return
        // 0 at sunrise, 1 at sunset; before and after, the sun rests at the ends.
        val fraction = ((minutes(now) - minutes(sunrise)).toFloat() / day).coerceIn(0f, 1f)
        val angle = Math.toRadians(180.0 + 180.0 * fraction)
        canvas.drawCircle(cx + rx * cos(angle).toFloat(), cy + ry * sin(angle).toFloat(), sunRadius, paintSun)
    }

    /**
     * Minutes since midnight, e.g. 18:30 gives 1110.
     */
    private fun minutes(time: Time) = time.hour * 60 + time.minute

    private fun dp(value: Float) = value * resources.displayMetrics.density
}
