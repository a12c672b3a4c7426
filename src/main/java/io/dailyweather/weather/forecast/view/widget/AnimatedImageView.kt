package io.dailyweather.weather.forecast.view.widget

import android.content.Context
import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatImageView

class AnimatedImageView(context: Context, attributes: AttributeSet) : AppCompatImageView(context, attributes) {
    /**
     * An animated drawable (an animated vector or an animation list) starts as soon as it is set;
     * a still one is simply shown.
     */
    override fun setImageDrawable(drawable: Drawable?) {
        super.setImageDrawable(drawable)
        (drawable as? Animatable)?.start()
    }
}
