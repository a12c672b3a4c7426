/*
 * Follows the launch path from Splash to home. Splash must start PremiumBasicActivity with the
 * from-splash flag set and then finish. That premium screen, built from the intent Splash sent,
 * must start HomeActivity and finish when its close control is tapped.
 */
package io.dailyweather.weather.forecast.view.activity

import android.view.View
import io.dailyweather.weather.forecast.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SplashTest {

    @Test
    fun splashOpensThePremiumScreenWhoseCloseOpensHome() {
        val splash = Robolectric.buildActivity(Splash::class.java).setup().get()
        val toPremium = shadowOf(splash).nextStartedActivity
        assertEquals(PremiumBasicActivity::class.java.name, toPremium.component!!.className)
        assertTrue(toPremium.getBooleanExtra(Splash.EXTRA_START_FROM_SPLASH, false))
        assertTrue(splash.isFinishing)

        // Building from toPremium gives the premium screen the same extras Splash set, including
        // EXTRA_START_FROM_SPLASH, so the close path runs as it would after a real splash.
        val premium = Robolectric.buildActivity(PremiumBasicActivity::class.java, toPremium).setup().get()
        val close = arrayListOf<View>()
        // The close control is found by its visible text rather than by id; single() then fails
        // the test if no view, or more than one, carries that text.
        premium.window.decorView.findViewsWithText(close, premium.getString(R.string.close), View.FIND_VIEWS_WITH_TEXT)
        close.single().performClick()
        assertEquals(HomeActivity::class.java.name, shadowOf(premium).nextStartedActivity.component!!.className)
        assertTrue(premium.isFinishing)
    }
}
