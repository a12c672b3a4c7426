/*
 * Drives the city photo flow from end to end. The current city's drawer row menu on the home
 * screen opens the gallery, a grid tap and the confirm item store the chosen file path in the
 * database, and the returned result redraws the drawer row. setUp gives a fresh database with
 * Paris as the current city k0 and Rome as k1, and grants location so that no location request
 * gets in the way. It then installs two photos, green then magenta. Native graphics mode lets the
 * test read real pixels from the drawn row.
 */
package io.dailyweather.weather.forecast.view.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.PopupMenu
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import io.dailyweather.weather.forecast.App
import io.dailyweather.weather.forecast.R
import io.dailyweather.weather.forecast.StandIn
import io.dailyweather.weather.forecast.awaitMain
import io.dailyweather.weather.forecast.city
import io.dailyweather.weather.forecast.freshDatabase
import io.dailyweather.weather.forecast.helper.DatabaseHelper
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowPopupMenu
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class GalleryActivityTest {
    private val context: App get() = ApplicationProvider.getApplicationContext()
    private lateinit var db: DatabaseHelper
    private lateinit var photos: List<File>

    @Before
    fun setUp() {
        StandIn.start()
        db = freshDatabase()
        db.insertCity(city("k0", "Paris"), true)
        db.insertCity(city("k1", "Rome", 41.9f, 12.5f), false)
        // granted, with no fix: the current-location page asks for nothing
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        photos = FakeMediaStore.install(context.cacheDir, Color.GREEN, Color.MAGENTA)
    }

    /**
     * setup runs create through visible; idling the main looper afterwards runs work the screen
     * posted while starting.
     */
    private fun home() = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        .also { shadowOf(Looper.getMainLooper()).idle() }

    private fun HomeActivity.cityRow(): View {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)) // the next frame lays the list out
        // Position 0 is the current city's row; the !! fails if the list has not laid that row out
        // yet.
        return findViewById<RecyclerView>(R.id.rvLocations).findViewHolderForAdapterPosition(0)!!.itemView
    }

    /** "Change image" in the current city's row menu of the drawer. */
    private fun HomeActivity.changeImage() {
        cityRow().findViewById<View>(R.id.btnMore).performClick()
        // Robolectric keeps the last popup shown, which is the one btnMore just opened.
        val menu: PopupMenu = ShadowPopupMenu.getLatestPopupMenu()
        // The listener is called directly with the change_image item, not through a click on a
        // popup row.
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(R.id.change_image))
    }

    /**
     * Pulls each started-for-result intent in turn until one targets GalleryActivity; the sequence
     * ends at null, so first throws if no such start was recorded.
     */
    private fun HomeActivity.galleryOpened(): ShadowActivity.IntentForResult =
        generateSequence { shadowOf(this).nextStartedActivityForResult }
            .first { it.intent.component?.className == GalleryActivity::class.java.name }

    @Test
    fun aPhotoPickedInTheGalleryBecomesThePhotoOfTheCityRowInTheDrawer() {
        shadowOf(context).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        val home = home()
        home.changeImage()
        val opened = home.galleryOpened()
        assertEquals("k0", opened.intent.getStringExtra("city"))

        // The gallery is built from the exact intent the home screen sent, so it carries the city
        // key k0.
        val gallery = Robolectric.buildActivity(GalleryActivity::class.java, opened.intent).setup().get()
        val grid = gallery.findViewById<RecyclerView>(R.id.rvGallery)
        // One cell per installed photo.
        assertEquals(2, grid.adapter!!.itemCount)
        // Position 1 is photos[1], the magenta file; the tap alone stores nothing until the
        // confirm item is clicked.
        grid.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        shadowOf(gallery).clickMenuItem(R.id.menu_selected)
        assertTrue(gallery.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).resultCode)
        // The pick is written to the database before the home screen receives any result.
        assertEquals(photos[1].path, db.getLocationPhoto("k0"))

        // Hands the gallery's result back to the home screen, as the system would after the
        // gallery finishes.
        shadowOf(home).receiveResult(opened.intent, Activity.RESULT_OK, shadowOf(gallery).resultIntent)
        // The row photo does not appear at once, so the test waits until a bitmap has been set.
        awaitMain { home.cityRow().findViewById<ImageView>(R.id.imgCity).drawable is BitmapDrawable }
        val shown = (home.cityRow().findViewById<ImageView>(R.id.imgCity).drawable as BitmapDrawable).bitmap
        // The centre pixel shows that the magenta file, not the green one, is the one drawn.
        assertEquals(Color.MAGENTA, shown.getPixel(shown.width / 2, shown.height / 2))
    }

    @Test
    fun withoutTheStoragePermissionChangeImageAsksForItAndOpensTheGalleryOnceGranted() {
        val home = home()
        home.changeImage()
        // setUp granted no storage permission, so the menu item asks for it instead of opening the
        // gallery.
        val request = shadowOf(home).lastRequestedPermission
        assertArrayEquals(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), request.requestedPermissions)

        shadowOf(context).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        // Granting alone does nothing; the result callback is what goes on to open the gallery.
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals("k0", home.galleryOpened().intent.getStringExtra("city"))
    }

    @Test
    fun confirmingWithoutAPickStoresNothingAndStays() {
        // Opened directly with only the city extra, and no photo is tapped before confirming.
        val gallery = Robolectric.buildActivity(GalleryActivity::class.java,
            Intent(context, GalleryActivity::class.java).putExtra("city", "k0")).setup().get()
        shadowOf(gallery).clickMenuItem(R.id.menu_selected)
        // The stored photo path stays empty, and the screen stays open so a photo can still be
        // picked.
        assertEquals("", db.getLocationPhoto("k0"))
        assertFalse(gallery.isFinishing)
    }
}
