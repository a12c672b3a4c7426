package io.dailyweather.weather.forecast.view.widget

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView

class TextViewSquare(context: Context, attributes: AttributeSet) : AppCompatTextView(context, attributes) {
    /**
     * The width spec is passed for both dimensions, so the height follows the width.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec)
    }
}
