package io.dailyweather.weather.forecast.view.widget

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatImageView

class ImageViewSquareByWidth(context: Context, attributes: AttributeSet) : AppCompatImageView(context,attributes) {
    /**
     * This one also passes the height spec for both dimensions, so the size comes from the height.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(heightMeasureSpec, heightMeasureSpec)
    }
}
