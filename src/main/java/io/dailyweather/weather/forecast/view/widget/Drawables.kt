/*
 * Defines a Drawable subclass whose draw paints nothing onto the canvas, so it takes up its bounds
 * without drawing any content.
 */
package io.dailyweather.weather.forecast.view.widget

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.drawable.Drawable

class Drawables : Drawable() {
    override fun draw(canvas: Canvas) {}

    override fun setAlpha(alpha: Int) {
        TODO("Not yet implemented")
    }

    override fun getOpacity(): Int {
        TODO("Not yet implemented")
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        TODO("Not yet implemented")
    }

}
