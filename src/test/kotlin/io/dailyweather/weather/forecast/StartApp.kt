package io.dailyweather.weather.forecast

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import io.dailyweather.weather.forecast.helper.DatabaseHelper
import io.dailyweather.weather.forecast.view.activity.HomeActivity
import io.dailyweather.weather.forecast.view.activity.MainLanguageActivity
import io.dailyweather.weather.forecast.view.activity.WelcomeActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * The start command (README "Start"), not a test: starts the stand-in server, lets the app run from
 * its launcher with a location fix in London, follows the screens it opens, prints the texts each
 * shows and saves a picture of each under target/start/. The language screen gets a tap on English.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
class StartApp {

    @Test
    fun start() {
        println("stand-in server: " + StandIn.start().baseUrl())
        val app = ApplicationProvider.getApplicationContext<App>()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)

        var activity: Activity = launch(Intent(app, WelcomeActivity::class.java))
        var n = 1
        while (true) {
            settle(activity)
            show(activity, n++)
            if (activity is MainLanguageActivity) {
                val list = activity.findViewById<ListView>(R.id.listLanguage)
                list.performItemClick(null, 0, 0)
            }
            val next = shadowOf(activity).nextStartedActivity ?: break
            activity = launch(next)
        }
    }

    /** Starts the screen [intent] names, with a location fix in London known to its LocationManager. */
    private fun launch(intent: Intent): Activity {
        val controller = Robolectric.buildActivity(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent).create()
        shadowOf(controller.get().getSystemService(LocationManager::class.java)).setLastKnownLocation(LocationManager.GPS_PROVIDER,
            Location(LocationManager.GPS_PROVIDER).apply { latitude = 51.5074; longitude = -0.1278 })
        return controller.start().postCreate(null).resume().visible().get()
    }

    /** Gives the screen time to go on (the ad callbacks) or to fill in (Home: the current city's weather). */
    private fun settle(activity: Activity) {
        val db = DatabaseHelper.getInstance(activity)
        awaitMain(15000) {
            val city = db.currentCity()
            when (activity) {
                is WelcomeActivity -> shadowOf(activity).peekNextStartedActivity() != null
                is HomeActivity -> city != null && db.getCurrentForecastByCity(city.key) != null &&
                    db.getForecastHours(city.key).isNotEmpty() && db.getForecastDays(city.key).isNotEmpty()
                else -> true
            }
        }
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
    }

    private fun show(activity: Activity, n: Int) {
        val root = activity.window.decorView
        println("---- screen $n: ${activity.javaClass.simpleName}")
        texts(root).forEach { println("  $it") }
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/start/$n-${activity.javaClass.simpleName}.png")
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("  picture: ${file.path}")
    }

    private fun texts(view: View): List<String> = when {
        !view.isShown || !view.getGlobalVisibleRect(Rect()) -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
