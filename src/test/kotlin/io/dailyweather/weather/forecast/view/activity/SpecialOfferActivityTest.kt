/*
 * Checks that the special offer screen finishes by itself once five minutes pass, and not before,
 * by moving the paused main looper's clock forward in two steps on the same activity.
 */
package io.dailyweather.weather.forecast.view.activity

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SpecialOfferActivityTest {

    @Test
    fun theOfferClosesItselfWhenItsFiveMinutesRunOut() {
        val offer = Robolectric.buildActivity(SpecialOfferActivity::class.java).setup().get()
        shadowOf(offer.mainLooper).idleFor(Duration.ofMinutes(4))
        assertFalse(offer.isFinishing)
        // Four minutes plus one minute and one second puts the total just past five minutes, so a
        // timer set for exactly five minutes has fired.
        shadowOf(offer.mainLooper).idleFor(Duration.ofMinutes(1).plusSeconds(1))
        assertTrue(offer.isFinishing)
    }
}
