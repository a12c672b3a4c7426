/*
 * A NestedScrollView that registers itself with the shared Synchronizer when built, from whichever
 * constructor runs. Each scroll change is reported to the Synchronizer with the new vertical
 * offset and then to an optional listener. Offsets arriving through onUpdate are applied as the
 * view's scrollY.
 */
package io.dailyweather.weather.forecast.view.widget

import android.content.Context
import android.util.AttributeSet
import androidx.core.widget.NestedScrollView

class WeatherScrollView : NestedScrollView, Synchronizer.Synchronizable {

    /**
     * Holds at most one listener; a later call to setOnScrollChanged replaces the earlier one.
     */
    private var scrollChanged: ((Int) -> Unit)? = null

    private fun init() {
        Synchronizer.getInstance().registerSynchronizable(this)
    }

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        init()
    }


    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        Synchronizer.getInstance().update(this, t)
        // After super has run, scrollY equals t, so the listener gets the same offset as the
        // Synchronizer.
        scrollChanged?.invoke(scrollY)
    }

    override fun onUpdate(update: Int) {
        // Negative values are ignored, so the scroll position is left unchanged.
        if (update >= 0) scrollY = update
    }

    fun setOnScrollChanged(listener: (Int) -> Unit) {
        this.scrollChanged = listener
    }

}
