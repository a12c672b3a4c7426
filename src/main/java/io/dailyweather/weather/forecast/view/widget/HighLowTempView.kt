/*
 * Defines a custom view with a white text paint and a line paint, plus defaults for colours, a
 * 30/20 max/min range and 27/22 high/low values. The textSize setter pushes the new size into the
 * text paint. The text paint is created lazily from the current textSize. On each draw, the line
 * paint gets a vertical gradient from black at the top to white at the view's height, mirrored
 * past that height.
 */
package io.dailyweather.weather.forecast.view.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View

class HighLowTempView(context: Context, attributeSet: AttributeSet) :
    View(context, attributeSet) {
    private val paintText: Paint by lazy {
        Paint().apply {
            color = Color.WHITE
            style = Paint.Style.FILL
            textSize = this@HighLowTempView.textSize
        }
    }
    private val paintVerticalLine: Paint = Paint()
    private var textSize = 20F
        set(value) {
            field = value
            paintText.textSize = value
        }
    private var widthVerticalLine = 20
    private var roundCorners = true
    private var startColor = Color.parseColor("#ffff4444")
        set(value) {
            field = value
        }
    private var endColor = Color.parseColor("#FFEB3B")
    private var max = 30
    private var min = 20
    private var high = 27
    private var low = 22

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
    }


    init {
        init(attributeSet)
    }

    private fun init(attr: AttributeSet) {
    }

    override fun onDraw(canvas: Canvas) {
        paintVerticalLine.shader = LinearGradient(
            0F,
            0F,
            0F,
            this.height.toFloat(),
            Color.BLACK,
            Color.WHITE,
            Shader.TileMode.MIRROR
        )

    }


}
