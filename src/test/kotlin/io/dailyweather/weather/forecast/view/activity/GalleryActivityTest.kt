package io.dailyweather.weather.forecast.view.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.PopupMenu
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import io.dailyweather.weather.forecast.App
import io.dailyweather.weather.forecast.R
import io.dailyweather.weather.forecast.awaitMain
import io.dailyweather.weather.forecast.city
import io.dailyweather.weather.forecast.freshDatabase
import io.dailyweather.weather.forecast.helper.DatabaseHelper
import io.dailyweather.weather.forecast.view.adapter.LocationAdapter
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
import org.robolectric.shadows.ShadowPopupMenu
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class GalleryActivityTest {
    private val context: App get() = ApplicationProvider.getApplicationContext()
    private lateinit var db: DatabaseHelper
    private lateinit var photos: List<File>

    @Before
    fun setUp() {
        db = freshDatabase()
        db.insertCity(city("k0", "Paris"), true)
        db.insertCity(city("k1", "Rome", 41.9f, 12.5f), false)
        photos = FakeMediaStore.install(context.cacheDir, Color.GREEN, Color.MAGENTA)
    }

    private fun gallery() = Robolectric.buildActivity(GalleryActivity::class.java,
        Intent(context, GalleryActivity::class.java).putExtra("city", "k0")).setup().get()

    /** The drawer's list of cities as the menu builds it, with [keys] collecting what its rows report. */
    private fun drawer(keys: MutableList<String?> = mutableListOf()): RecyclerView {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        val list = RecyclerView(host).apply { layoutManager = LinearLayoutManager(host) }
        list.adapter = LocationAdapter(db.allCity, host, object : LocationAdapter.OnMoreClickListener {
            override fun onMoreClick(key: String?, pos: Int) { keys += "$key $pos" }
        })
        host.setContentView(list, FrameLayout.LayoutParams(600, 800))
        shadowOf(Looper.getMainLooper()).idle()
        return list
    }

    @Test
    fun aPickedPhotoIsStoredForTheCityAndItsDrawerRowShowsIt() {
        val gallery = gallery()
        val grid = gallery.findViewById<RecyclerView>(R.id.rvGallery)
        assertEquals(2, grid.adapter!!.itemCount)
        grid.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        shadowOf(gallery).clickMenuItem(R.id.menu_selected)

        assertTrue(gallery.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).resultCode)
        assertEquals("k0", shadowOf(gallery).resultIntent.getStringExtra("city_key"))
        assertEquals(photos[1].path, db.getLocationPhoto("k0"))

        val row = drawer().findViewHolderForAdapterPosition(0)!!.itemView.findViewById<ImageView>(R.id.imgCity)
        awaitMain { row.drawable is BitmapDrawable }
        val shown = (row.drawable as BitmapDrawable).bitmap
        assertEquals(Color.MAGENTA, shown.getPixel(shown.width / 2, shown.height / 2))
    }

    @Test
    fun confirmingWithoutAPickStoresNothingAndStays() {
        val gallery = gallery()
        shadowOf(gallery).clickMenuItem(R.id.menu_selected)
        assertEquals("", db.getLocationPhoto("k0"))
        assertFalse(gallery.isFinishing)
    }

    @Test
    fun theCurrentLocationRowMenuOffersChangeImage() {
        val keys = mutableListOf<String?>()
        val row = drawer(keys).findViewHolderForAdapterPosition(0)!!.itemView
        row.findViewById<View>(R.id.btnMore).performClick()
        val menu: PopupMenu = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(R.id.change_image))
        assertEquals(listOf<String?>("${LocationAdapter.CHANGE_IMAGE} 0"), keys)
    }
}
