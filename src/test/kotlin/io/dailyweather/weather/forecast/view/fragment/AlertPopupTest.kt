/*
 * Checks that the home screen's current-city page shows an alert popup for the stored current
 * city, and does not show it again after a refresh. popups() scans every view held by the window
 * manager for one that has the alert title view. The expected alert is fetched again through
 * requestAlertApi at the same coordinates, and the stored copy is read back from the database by
 * the city key.
 */
package io.dailyweather.weather.forecast.view.fragment

import android.os.Looper
import android.view.View
import android.widget.TextView
import io.dailyweather.weather.forecast.R
import io.dailyweather.weather.forecast.StandIn
import io.dailyweather.weather.forecast.awaitMain
import io.dailyweather.weather.forecast.city
import io.dailyweather.weather.forecast.freshDatabase
import io.dailyweather.weather.forecast.view.activity.HomeActivity
import io.dailyweather.weather.forecast.view.work.workutil.requestAlertApi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWindowManagerImpl

@RunWith(RobolectricTestRunner::class)
class AlertPopupTest {

    /**
     * The popups are found through ShadowWindowManagerImpl, which lists views added straight to
     * the window manager as well as the activity's own window.
     */
    private fun HomeActivity.popups() =
        Shadow.extract<ShadowWindowManagerImpl>(windowManager).views.filter { it.findViewById<View>(R.id.dl_tv_title) != null }

    @Test
    fun theCurrentCityPageShowsANewAlertOnce() {
        StandIn.start()
        val db = freshDatabase()
        db.updateCurrentCity(city("ber", "Berlin", 52.52f, 13.405f)) // a storm with an alert at the stand-in
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // The alert arrives after asynchronous loading, so the test polls until a popup appears.
        awaitMain { home.popups().isNotEmpty() }
        val alert = requestAlertApi(52.52f, 13.405f).first()
        val popup = home.popups().single()
        assertEquals(alert.eventDescription, popup.findViewById<TextView>(R.id.dl_tv_title).text)
        // 300 dp converted to pixels: at density 1.0 that is 300 px, at 2.0 it is 600 px.
        assertEquals((300 * home.resources.displayMetrics.density).toInt(), popup.width) // not wrapped to the OK button
        val content = popup.findViewById<TextView>(R.id.dl_tv_content).text.toString()
        assertTrue(content, content.startsWith(alert.headlineText) && content.contains("Berlin"))
        assertEquals(listOf(alert), db.getAlert("ber"))

        popup.findViewById<View>(R.id.dl_bt_close).performClick()
        // The same page is refreshed after the popup is closed; the check below expects no popup
        // to come back.
        home.supportFragmentManager.fragments.filterIsInstance<CurrentCityWeatherFragment>().single().onRefresh()
        // The refresh runs partly off the main thread, so the looper is idled 100 times with 20 ms
        // sleeps, about two seconds in all, to give any popup time to post.
        repeat(100) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
        assertTrue(home.popups().isEmpty())
    }
}
