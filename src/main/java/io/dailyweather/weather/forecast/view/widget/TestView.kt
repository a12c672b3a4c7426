/*
 * An empty custom View that adds no behavior, offering only the code and XML-inflation
 * constructors.
 */
package io.dailyweather.weather.forecast.view.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View

class TestView : View {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
}
