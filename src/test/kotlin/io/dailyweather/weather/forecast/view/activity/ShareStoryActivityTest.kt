/*
 * Tests the story screen that puts a weather card on a photo and shares the result. setUp stores
 * Paris as the current city k1 with current conditions at 68, then installs a green photo and a
 * magenta photo. share opens the screen with a file path as the intent action. Card texts come
 * from the stored conditions. The pixel checks use near because the saved picture is a JPEG, whose
 * colours drift a little.
 */
package io.dailyweather.weather.forecast.view.activity

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import io.dailyweather.weather.forecast.App
import io.dailyweather.weather.forecast.R
import io.dailyweather.weather.forecast.awaitMain
import io.dailyweather.weather.forecast.city
import io.dailyweather.weather.forecast.currentForecast
import io.dailyweather.weather.forecast.freshDatabase
import io.dailyweather.weather.forecast.utils.convertTempt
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
import java.io.File
import kotlin.math.abs

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ShareStoryActivityTest {
    private val context: App get() = ApplicationProvider.getApplicationContext()
    private lateinit var photos: List<File>

    @Before
    fun setUp() {
        val db = freshDatabase()
        db.insertCity(city("k1", "Paris"), true)
        db.insertCurrentConditions("k1", currentForecast(68f))
        photos = FakeMediaStore.install(context.cacheDir, Color.GREEN, Color.MAGENTA)
    }

    private fun share(path: String) = Robolectric.buildActivity(ShareStoryActivity::class.java,
        Intent(context, ShareStoryActivity::class.java).setAction(path)).setup().get()

    /**
     * Each of red, green and blue must be within 15 of the other colour's value; alpha is not
     * compared.
     */
    private fun near(a: Int, b: Int) = abs(Color.red(a) - Color.red(b)) < 16 && abs(Color.green(a) - Color.green(b)) < 16 &&
        abs(Color.blue(a) - Color.blue(b)) < 16

    @Test
    fun shareSavesThePhotoWithTheWeatherCardAndSharesTheFileThroughTheProvider() {
        val screen = share(photos[0].path)
        // The photo is shown after setup returns, so the test waits for it before sharing.
        awaitMain { screen.findViewById<ImageView>(R.id.iv_view).drawable != null }
        screen.findViewById<View>(R.id.btn_share).performClick()

        // single fails unless the share click wrote exactly one JPEG into the files directory.
        val saved = context.filesDir.listFiles { f -> f.name.endsWith(".jpg") }!!.single()
        // The share goes through a chooser that wraps the actual send intent.
        val chooser = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("image/*", send.type)
        // The file is exposed through the app's provider authority under files/ with its saved
        // name, not as a plain file path.
        assertEquals(Uri.parse("content://io.dailyweather.weather.forecast.provider/files/${saved.name}"),
            send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))

        val picture = saved.readBytes().let { BitmapFactory.decodeByteArray(it, 0, it.size) }
        // A pixel 4 px in from the bottom left corner lies away from the card, so it keeps the
        // photo's green.
        assertTrue(near(Color.GREEN, picture.getPixel(4, picture.height - 4)))
        val card = ContextCompat.getColor(context, R.color.share_card_1)
        // A 17 × 17 block around the centre holds 289 pixels; more than 144 must match the first
        // card colour, which places the card in the middle.
        val middle = (-8..8).flatMap { dx -> (-8..8).map { dy -> picture.getPixel(picture.width / 2 + dx, picture.height / 2 + dy) } }
        assertTrue(middle.count { near(it, card) } > middle.size / 2)
    }

    @Test
    fun theWeatherCardsCarryTheCityConditionsAndATapPutsOneOnThePicture() {
        val screen = share(photos[0].path)
        screen.findViewById<View>(R.id.add_text).performClick()
        // Idling the looper runs the screen's posted work before the popup is read.
        shadowOf(Looper.getMainLooper()).idle()
        val popup = shadowOf(context).latestPopupWindow
        val cards = popup.contentView.findViewById<RecyclerView>(R.id.rv_emoji)
        // Two cards are offered, and the share button stays hidden while they show.
        assertEquals(2, cards.adapter!!.itemCount)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.btn_share).visibility)
        // Position 1 is the one checked; its texts come from the city and the conditions stored in
        // setUp.
        val card = cards.findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals("Paris, Country", card.findViewById<TextView>(R.id.tv_location).text.toString())
        assertEquals(convertTempt(context, 68f), card.findViewById<TextView>(R.id.tv_temp).text.toString())
        assertEquals("Partly Cloudy", card.findViewById<TextView>(R.id.tv_status).text.toString())

        // Tapping a card closes the popup and brings the share button back.
        card.performClick()
        assertFalse(popup.isShowing)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.btn_share).visibility)
    }

    @Test
    fun addPhotoAsksForTheStoragePermissionThenOpensThePicker() {
        val screen = share(photos[0].path)
        screen.findViewById<View>(R.id.add_photo).performClick()
        assertArrayEquals(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), shadowOf(screen).lastRequestedPermission.requestedPermissions)
        // Robolectric records a permission request as a started activity with this action.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(screen).nextStartedActivity.action)

        shadowOf(context).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        // The request code is taken from the recorded request, so the callback matches the request
        // the screen made.
        screen.onRequestPermissionsResult(shadowOf(screen).lastRequestedPermission.requestCode,
            arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), intArrayOf(PackageManager.PERMISSION_GRANTED))
        // After the grant, the picker is started for a result rather than as a plain start.
        val picker = shadowOf(screen).nextStartedActivityForResult
        assertEquals(SelectImageActivity::class.java.name, picker.intent.component!!.className)
    }
}
