package io.dailyweather.weather.forecast.view.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

class LinearLayoutSquare(context: Context, attributes: AttributeSet) : LinearLayout(context, attributes) {
    /**
     * The width spec is passed for both dimensions, so the height follows the width.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec)
    }
}
