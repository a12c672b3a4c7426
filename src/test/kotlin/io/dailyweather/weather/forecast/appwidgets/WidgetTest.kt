package io.dailyweather.weather.forecast.appwidgets

import android.app.Activity
import android.app.Application
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import io.dailyweather.weather.forecast.R
import io.dailyweather.weather.forecast.StandIn
import io.dailyweather.weather.forecast.awaitMain
import io.dailyweather.weather.forecast.city
import io.dailyweather.weather.forecast.core.CurrentForecast
import io.dailyweather.weather.forecast.core.currentConditions
import io.dailyweather.weather.forecast.core.dayForecast
import io.dailyweather.weather.forecast.freshDatabase
import io.dailyweather.weather.forecast.utils.setUnitTempt
import io.dailyweather.weather.forecast.view.activity.PickLocationActivity
import io.dailyweather.weather.forecast.view.activity.UnitTemperature
import io.dailyweather.weather.forecast.view.activity.WidgetStyleActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import kotlin.math.roundToInt

@RunWith(RobolectricTestRunner::class)
class WidgetTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    private val manager = AppWidgetManager.getInstance(app)
    private val lyon = city("609125", "Lyon", 45.76f, 4.84f)
    private lateinit var now: CurrentForecast

    /** A city with its weather cached from the service, as the city page leaves it. */
    @Before
    fun cachedCity() {
        StandIn.start()
        val db = freshDatabase()
        db.insertCity(lyon, false)
        now = currentConditions(45.76f, 4.84f)
        db.insertCurrentConditions(lyon.key, now)
        db.insertForecastDays(lyon.key, dayForecast(45.76f, 4.84f)!!)
        setUnitTempt(app, UnitTemperature.C)
    }

    /** Places a widget of [provider] and picks the first city for it, as the launcher does. */
    private fun place(provider: Class<out AppWidgetProvider>, id: Int) {
        // Robolectric hands an explicit broadcast to every receiver whose filter matches it, a device to the named one
        shadowOf(app).registeredReceivers.map { it.broadcastReceiver }.filterNot { provider.isInstance(it) }.forEach { app.unregisterReceiver(it) }
        shadowOf(manager).addInstalledProvider(AppWidgetProviderInfo().apply { this.provider = ComponentName(app, provider) })
        shadowOf(manager).bindAppWidgetId(id, ComponentName(app, provider))
        val intent = Intent(app, PickLocationActivity::class.java).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)
        val picker = Robolectric.buildActivity(PickLocationActivity::class.java, intent).setup().get()
        val row = picker.findViewById<RecyclerView>(R.id.tvDes).findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Lyon, Region", row.findViewById<TextView>(R.id.tvCity).text.toString())
        row.performClick()
        assertTrue(picker.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
        assertEquals(id, shadowOf(picker).resultIntent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0))
    }

    private fun text(id: Int, view: Int) = shadowOf(manager).getViewFor(id)?.findViewById<TextView>(view)?.text?.toString()

    private fun celsius() = ((now.realFeelTemperature.imperial.value - 32) * 5 / 9).roundToInt().toString()

    private fun fahrenheit() = now.realFeelTemperature.imperial.value.toInt().toString()

    @Test
    fun aPickedCityIsDrawnInTheChosenUnitAndRedrawnWhenTheUnitChanges() {
        place(WidgetProvider11::class.java, 7)
        awaitMain { text(7, R.id.tvCityName) == "Lyon" }
        assertEquals(celsius(), text(7, R.id.tvTempt))
        assertEquals(now.weatherText, text(7, R.id.tvWeather))

        // the units screen's broadcast to the widgets
        setUnitTempt(app, UnitTemperature.F)
        app.sendBroadcast(Intent(app, WidgetProvider11::class.java).setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, manager.getAppWidgetIds(ComponentName(app, WidgetProvider11::class.java))))
        awaitMain { text(7, R.id.tvTempt) == fahrenheit() }
    }

    @Test
    fun anOrcaWidgetDrawsItsCityAndTemperatureIntoItsPicture() {
        // the texts the provider draws into its picture
        val drawn = HashMap<Int, TextView>()
        LayoutInflater.from(app).factory2 = object : LayoutInflater.Factory2 {
            override fun onCreateView(parent: View?, name: String, context: android.content.Context, attrs: android.util.AttributeSet) =
                if (name == "TextView") TextView(context, attrs).also { drawn[it.id] = it } else null
            override fun onCreateView(name: String, context: android.content.Context, attrs: android.util.AttributeSet) =
                onCreateView(null, name, context, attrs)
        }
        place(WidgetProviderOrca026::class.java, 8)
        awaitMain { drawn[R.id.tv_orca_026_location]?.text?.toString() == "Lyon" }
        assertEquals("${now.weatherText} ${celsius()}℃", drawn[R.id.tv_orca_026_content_weather]!!.text.toString())
        awaitMain { (shadowOf(manager).getViewFor(8) as ImageView).drawable != null }
        val picture = (shadowOf(manager).getViewFor(8) as ImageView).drawable as BitmapDrawable
        assertEquals(drawn[R.id.tv_orca_026_location]!!.rootView.width, picture.bitmap.width)
    }

    @Test
    fun thePickerWithNoWidgetIdCloses() {
        val picker = Robolectric.buildActivity(PickLocationActivity::class.java).setup().get()
        assertTrue(picker.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).resultCode)
    }

    @Test
    fun theGalleryListsTheStyles() {
        val gallery = Robolectric.buildActivity(WidgetStyleActivity::class.java).setup().get()
        val list = gallery.findViewById<RecyclerView>(R.id.rcvListWidget)
        assertEquals(14, list.adapter!!.itemCount)
        val first = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Eternity", first.findViewById<TextView>(R.id.tv_title).text.toString())
    }
}
