/*
 * Tests the photo picker over three installed photos: green, magenta and cyan. With the storage
 * permission, the grid lists one cell per file and a tap starts the share screen with that file's
 * path. Without the permission, the picker requests it and fills the grid only after the result
 * callback reports a grant. Each test builds a new picker after setUp, so the provider already
 * serves the files.
 */
package io.dailyweather.weather.forecast.view.activity

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Color
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import io.dailyweather.weather.forecast.App
import io.dailyweather.weather.forecast.R
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SelectImageActivityTest {
    private val context: App get() = ApplicationProvider.getApplicationContext()
    private lateinit var photos: List<File>

    @Before
    fun setUp() {
        // install replaces the provider's list, so the three files here are the ones every picker
        // in these tests sees.
        photos = FakeMediaStore.install(context.cacheDir, Color.GREEN, Color.MAGENTA, Color.CYAN)
    }

    private fun picker() = Robolectric.buildActivity(SelectImageActivity::class.java).setup().get()

    @Test
    fun thePickerListsTheDevicePhotosAndATapOpensTheShareScreenWithThatPhoto() {
        shadowOf(context).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        val picker = picker()
        val grid = picker.findViewById<RecyclerView>(R.id.rv_image)
        assertEquals(3, grid.adapter!!.itemCount)

        grid.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val share = shadowOf(picker).nextStartedActivity
        assertEquals(ShareStoryActivity::class.java.name, share.component!!.className)
        // The share screen receives the path as the intent action, not as an extra; position 1
        // gives photos[1].
        assertEquals(photos[1].path, share.action)
    }

    @Test
    fun withoutTheStoragePermissionThePickerAsksForItAndListsOnceGranted() {
        val picker = picker()
        val grid = picker.findViewById<RecyclerView>(R.id.rv_image)
        val request = shadowOf(picker).lastRequestedPermission
        assertArrayEquals(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), request.requestedPermissions)
        // No adapter is set until the permission is granted.
        assertNull(grid.adapter)

        shadowOf(context).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        // The grid is filled from this callback; granting alone is not enough.
        picker.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals(3, grid.adapter!!.itemCount)
    }
}
