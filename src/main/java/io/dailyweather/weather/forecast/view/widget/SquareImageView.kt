package io.dailyweather.weather.forecast.view.widget

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatImageView

class SquareImageView(context: Context, attributes: AttributeSet) : AppCompatImageView(context, attributes) {
    /**
     * The width spec is passed for both dimensions, so the height follows the width.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec)
    }
}
