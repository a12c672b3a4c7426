/*
 * An instance can be passed as a plain (Int) -> Unit function, and each call sets the toolbar
 * color from the given offset alone, keeping no state between calls.
 */
package io.dailyweather.weather.forecast.view.fragment

import android.graphics.Color
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import io.dailyweather.weather.forecast.R

// Gives the toolbar a solid background once the content is scrolled past screenWidth.
class ToolbarBackgroundListener(
    private val screenWidth: Int,
    private val fragment: CityWeatherFragment
) : (Int) -> Unit {
    override fun invoke(scrollY: Int) {
        // The check is inclusive: with screenWidth 1080, scrollY 1080 gives bg_main and 1079 gives
        // transparent; requireView throws if the fragment has no view.
        if (scrollY >= screenWidth) {
            fragment.requireView().findViewById<Toolbar>(R.id.toolbar)?.setBackgroundColor(
                ContextCompat.getColor(fragment.requireContext(), R.color.bg_main)
            )
        } else {
            fragment.requireView().findViewById<Toolbar>(R.id.toolbar)
                ?.setBackgroundColor(Color.TRANSPARENT)
        }
    }
}
