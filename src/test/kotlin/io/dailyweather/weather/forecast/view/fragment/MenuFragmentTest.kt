/*
 * Tests the drawer menu of HomeActivity: the list of saved cities, deleting a city, sharing, the
 * story and smart forecast entries, and adding a city by name. setUp() stores Paris and Rome,
 * grants location permissions, builds HomeActivity and waits until both cities have cached current
 * conditions. It then pauses and resumes the activity so the drawer shows them. The helpers read
 * the ViewPager, the location list rows and their texts. Each test acts through views, menus or
 * dialogs and checks the database as well as the pager and list adapters.
 */
package io.dailyweather.weather.forecast.view.fragment

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import androidx.viewpager.widget.ViewPager
import io.dailyweather.weather.forecast.App
import io.dailyweather.weather.forecast.R
import io.dailyweather.weather.forecast.StandIn
import io.dailyweather.weather.forecast.awaitMain
import io.dailyweather.weather.forecast.city
import io.dailyweather.weather.forecast.core.currentConditions
import io.dailyweather.weather.forecast.freshDatabase
import io.dailyweather.weather.forecast.helper.DatabaseHelper
import io.dailyweather.weather.forecast.smartforecasts.ListSmartForecastActivity
import io.dailyweather.weather.forecast.utils.convertTempt
import io.dailyweather.weather.forecast.view.activity.AddCityActivity
import io.dailyweather.weather.forecast.view.activity.HomeActivity
import io.dailyweather.weather.forecast.view.activity.ShareStoryActivity
import io.dailyweather.weather.forecast.view.adapter.LocationAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MenuFragmentTest {
    /**
     * Set again in setUp() for each test; assertions read saved cities and cached conditions
     * through it.
     */
    private lateinit var db: DatabaseHelper
    /**
     * The controller is kept, not only the activity, so the lifecycle can still be driven after
     * setup.
     */
    private lateinit var controller: ActivityController<HomeActivity>

    @Before
    fun setUp() {
        StandIn.start()
        db = freshDatabase()
        // Coordinates are given so conditions can be fetched per city; Rome's row is later
        // compared with currentConditions at the same point.
        db.insertCity(city("k1", "Paris", 48.857f, 2.351f), false)
        db.insertCity(city("k2", "Rome", 41.893f, 12.483f), false)
        // granted, with no fix yet: no permission request stands in the way of the add screen's result
        shadowOf(ApplicationProvider.getApplicationContext<App>()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        // setup() takes the activity through create, start and resume before the wait.
        controller = Robolectric.buildActivity(HomeActivity::class.java).setup()
        // Waits until cached conditions exist for both cities; until then the rows have no
        // temperature to show.
        awaitMain { db.getCurrentForecastByCity("k1") != null && db.getCurrentForecastByCity("k2") != null }
        controller.pause().resume() // the drawer re-reads its cities on resume
        // Lets the work posted by resume and the list layout finish before any test reads rows.
        idle()
    }

    private val home get() = controller.get()
    /**
     * Runs main-looper tasks due within the next 100 ms.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    private fun pager() = home.findViewById<ViewPager>(R.id.viewPager)
    /**
     * A row exists only once it is laid out; a position not on screen gives null and fails through
     * !!.
     */
    private fun row(position: Int) = home.findViewById<RecyclerView>(R.id.rvLocations).findViewHolderForAdapterPosition(position)!!.itemView
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun theDrawerListsTheCitiesWithTheirCachedTemperatureAndATapSwitchesThePage() {
        // Two saved cities give two rows; the current location is not counted among them.
        assertEquals(2, home.findViewById<RecyclerView>(R.id.rvLocations).adapter!!.itemCount)
        assertEquals("Paris", row(0).text(R.id.tvLocation))
        assertEquals("Rome", row(1).text(R.id.tvLocation))
        // Expects the app's conversion of the imperial value at Rome's coordinates, so the row
        // shows the cached reading in the user's unit.
        assertEquals(convertTempt(home, currentConditions(41.893f, 12.483f).temperature.imperial.value), row(1).text(R.id.tvTempt))
        // no current city is stored: page 0 is still the current location, so Rome's row opens page 2
        assertEquals(View.GONE, row(0).findViewById<View>(R.id.imgLocation).visibility)
        // false opens the drawer without animation, so the row can be clicked at once.
        home.findViewById<DrawerLayout>(R.id.drawerLayout).openDrawer(GravityCompat.END, false)
        row(1).performClick()
        // Rome is list row 1 but page 2, since page 0 is the current location and saved cities
        // follow in order.
        assertEquals(2, pager().currentItem)
        val drawer = home.findViewById<DrawerLayout>(R.id.drawerLayout)
        // Closing is animated; calling computeScroll and advancing 20 ms, 50 times, steps through
        // about a second of slide until the drawer is shut.
        repeat(50) { drawer.computeScroll(); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)) } // the closing slide
        assertFalse(drawer.isDrawerOpen(GravityCompat.END))
    }

    @Test
    fun aRowReboundToACityWithoutCachedWeatherKeepsNoneOfThePreviousCitys() {
        // Removes Rome's cached conditions, so the row rebound to Rome has no weather to show.
        db.writableDatabase.delete("current_conditions", "city_id=?", arrayOf("k2"))
        val list = home.findViewById<RecyclerView>(R.id.rvLocations)
        val holder = list.findViewHolderForAdapterPosition(0) as LocationAdapter.ViewHolder
        // Row 0 is Paris with cached weather, so its icon is set before the rebind.
        assertNotNull(holder.imgWeather.drawable)
        (list.adapter as LocationAdapter).bindViewHolder(holder, 1) // as a recycled row is
        assertEquals("Rome", holder.itemView.text(R.id.tvLocation))
        // An empty temperature and a null icon show that the rebind clears Paris's values instead
        // of leaving them in place.
        assertEquals("", holder.itemView.text(R.id.tvTempt))
        assertNull(holder.imgWeather.drawable)
    }

    @Test
    fun deletingACityFromItsRowMenuAsksThenRemovesItsPageAndItsCachedRows() {
        row(0).findViewById<View>(R.id.btnMore).performClick()
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        // The popup's listener is called directly with the delete item, which must open a
        // confirmation dialog.
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(R.id.delete))
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Before confirming nothing is removed: 3 pages (current location plus 2 cities) and both
        // keys remain.
        assertEquals(3, pager().adapter!!.count)
        assertEquals(listOf("k1", "k2"), db.listCity().map { it.key })

        // Confirming must remove k1 from the city list, its cached conditions and its page,
        // leaving 2 pages and one row, Rome's.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(listOf("k2"), db.listCity().map { it.key })
        assertNull(db.getCurrentForecastByCity("k1"))
        assertEquals(2, pager().adapter!!.count)
        assertEquals(1, home.findViewById<RecyclerView>(R.id.rvLocations).adapter!!.itemCount)
        assertEquals("Rome", row(0).text(R.id.tvLocation))
    }

    @Test
    fun shareStartsATextShareOfTheStoreLink() {
        home.findViewById<View>(R.id.shareApp).performClick()
        val chooser = shadowOf(home).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("text/plain", send.type)
        // The shared text must be the store link built from the package name.
        assertEquals("https://play.google.com/store/apps/details?id=${home.packageName}", send.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun theStoryAndSmartForecastEntriesOpenTheirScreens() {
        // Each entry is checked by the class of the activity it starts.
        home.findViewById<View>(R.id.shareStory).performClick()
        assertEquals(ShareStoryActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
        home.findViewById<View>(R.id.smartForecasts).performClick()
        assertEquals(ListSmartForecastActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
    }

    @Test
    fun aCityAddedByNameGetsItsPageAndHomeMovesToIt() {
        // The add screen is started for a result, which home receives further down.
        home.findViewById<View>(R.id.add).performClick()
        val started = shadowOf(home).nextStartedActivityForResult
        assertEquals(AddCityActivity::class.java.name, started.intent.component!!.className)

        // Built from the intent home sent, so it sees the same request.
        val add = Robolectric.buildActivity(AddCityActivity::class.java, started.intent).setup().get()
        // Setting the text and firing the search editor action starts the name search; results
        // arrive asynchronously.
        add.findViewById<EditText>(R.id.edtCity).apply { setText("Berlin"); onEditorAction(EditorInfo.IME_ACTION_SEARCH) }
        val list = add.findViewById<RecyclerView>(R.id.rvCity)
        awaitMain { list.adapter!!.itemCount > 0 }
        idle()
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // Picking the first result must set RESULT_OK; the result intent carries the new city's
        // key under city_key.
        assertEquals(Activity.RESULT_OK, shadowOf(add).resultCode)

        // The add activity was built on its own, so its result is handed to home by hand with the
        // original request intent.
        shadowOf(home).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(add).resultIntent)
        idle()
        // The new key is appended after k1 and k2, so it is the third saved city.
        assertEquals(listOf("k1", "k2", shadowOf(add).resultIntent.getStringExtra("city_key")), db.listCity().map { it.key })
        // Page 3 follows the current location page and the two earlier cities, so home moves to
        // the new city's page.
        assertEquals(3, pager().currentItem)
        // CurrentCityWeatherFragment is also a CityWeatherFragment, so it is excluded before
        // matching the new key.
        val page = home.supportFragmentManager.fragments.filterIsInstance<CityWeatherFragment>()
            .first { it !is CurrentCityWeatherFragment && it.city.key == db.listCity()[2].key }
        assertEquals("Berlin", page.city.localizedName)
        assertTrue(page.isAdded)
        // The drawer list must show the new city as row 2.
        assertEquals("Berlin", row(2).text(R.id.tvLocation))
    }
}
