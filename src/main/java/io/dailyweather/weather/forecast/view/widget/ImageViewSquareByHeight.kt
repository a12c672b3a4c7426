/*
 * Passes the height spec for both dimensions, so the image view is measured square, with its width
 * following its height.
 */
package io.dailyweather.weather.forecast.view.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView

@SuppressLint("AppCompatCustomView")
class ImageViewSquareByHeight(context: Context, attributes: AttributeSet) : ImageView(context,attributes) {
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(heightMeasureSpec, heightMeasureSpec)
    }
}
