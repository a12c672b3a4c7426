package io.dailyweather.weather.forecast.view.widget

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatImageView

class ImageViewSquareByWidth(context: Context, attributes: AttributeSet) : AppCompatImageView(context,attributes) {
    /**
     * Passes the width spec for both dimensions, so the size comes from the width.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec)
    }
}
