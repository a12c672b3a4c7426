/*
 * Measures as a RelativeLayout with exact width and height taken from the screen, not from the
 * parent. The height is the screen height minus the status bar, and minus the navigation bar when
 * one is present. For example, a 2000 px screen with a 60 px status bar and a 120 px navigation
 * bar gives 1820 px. Both sizes are computed lazily once per instance, so later changes in screen
 * size are not picked up.
 */
package io.dailyweather.weather.forecast.view.widget

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.widget.RelativeLayout

import io.dailyweather.weather.forecast.ext.hasNavigationBar
import io.dailyweather.weather.forecast.ext.navigationBarHeight
import io.dailyweather.weather.forecast.ext.screenHeight
import io.dailyweather.weather.forecast.ext.screenWidth
import io.dailyweather.weather.forecast.ext.statusBarHeight

class FitScreenRelativeLayout(context: Context, attributeSet: AttributeSet) :
    RelativeLayout(context, attributeSet) {
    private val viewHeight by lazy {
        (screenHeight(context) - statusBarHeight(context) - (if (hasNavigationBar(context)) navigationBarHeight(
            context
        ) else 0))
    }
    private val viewWidth by lazy { screenWidth(context) }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        Log.wtf("FitScreenRelativeLayout", "${viewWidth} ${viewHeight}")
        super.onMeasure(
            MeasureSpec.makeMeasureSpec(viewWidth, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(viewHeight, MeasureSpec.EXACTLY)
        )
    }
}
