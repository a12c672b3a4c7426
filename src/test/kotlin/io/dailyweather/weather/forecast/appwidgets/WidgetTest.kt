/*
 * Drives the home-screen widget providers under Robolectric against the StandIn weather server.
 * Each test binds a widget id to one provider and lets PickLocationActivity assign it the first
 * stored city. It then reads what the provider drew, either from the view the AppWidgetManager
 * shadow holds or, for the Orca providers that render a picture, from TextViews caught while their
 * layout inflates. Unit and time settings are changed through the app's own helpers and followed
 * by the update broadcast, and awaitMain polls until the redraw lands. Setup sets the clock
 * property, and @After clears it and restores the default time zone.
 */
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
import io.dailyweather.weather.forecast.ext.loadBitmap
import io.dailyweather.weather.forecast.freshDatabase
import io.dailyweather.weather.forecast.helper.DatabaseHelper
import io.dailyweather.weather.forecast.utils.DecimalUtils
import io.dailyweather.weather.forecast.utils.setTimeSettings
import io.dailyweather.weather.forecast.utils.setUnitTempt
import io.dailyweather.weather.forecast.view.activity.PickLocationActivity
import io.dailyweather.weather.forecast.view.activity.UnitTemperature
import io.dailyweather.weather.forecast.view.activity.UnitTypeTime
import io.dailyweather.weather.forecast.view.activity.WidgetStyleActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPausedAsyncTask
import java.util.Calendar
import java.util.TimeZone
import kotlin.math.roundToInt

@RunWith(RobolectricTestRunner::class)
class WidgetTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    private val manager = AppWidgetManager.getInstance(app)
    // one of the stand-in's cities: the location point a widget update resolves is the city itself
    private val zurich = city("609125", "Zürich", 47.3769f, 8.5417f)
    /**
     * Filled in setup with the server's current conditions for Zürich; it is both the cached row
     * that widgets can read and the source of every expected value.
     */
    private lateinit var now: CurrentForecast
    private val zone = TimeZone.getDefault()
    /**
     * Written to the "standin.now" property, so every currentConditions call in a test gets the
     * same answer until a test moves the property.
     */
    private val pinned = 1704459600L

    /** A city with its weather cached from the service, as the city page leaves it. */
    @Before
    fun cachedCity() {
        StandIn.start()
        System.setProperty("standin.now", "$pinned")
        val db = freshDatabase()
        db.insertCity(zurich, false)
        now = currentConditions(47.3769f, 8.5417f)
        db.insertCurrentConditions(zurich.key, now)
        // Current and daily rows are stored under zurich.key; anOnlineUpdate starts again from
        // freshDatabase with only the city, so none of these rows exist there.
        db.insertForecastDays(zurich.key, dayForecast(47.3769f, 8.5417f)!!)
        // Celsius is the starting unit that every celsius() expectation assumes.
        setUnitTempt(app, UnitTemperature.C)
    }

    @After
    fun unpin() {
        System.clearProperty("standin.now")
        // Restores the zone that orca044 changes, so later tests in the same JVM see the original
        // default.
        TimeZone.setDefault(zone)
    }

    /** Binds widget [id] to [provider], the one receiver left for widget updates. */
    private fun bind(provider: Class<out AppWidgetProvider>, id: Int) {
        // Robolectric hands an explicit broadcast to every receiver whose filter matches it, a device to the named one
        shadowOf(app).registeredReceivers.map { it.broadcastReceiver }.filterNot { provider.isInstance(it) }.forEach { app.unregisterReceiver(it) }
        // Declares the provider as installed before binding the id to it, so getAppWidgetIds for
        // this component in update() includes the id.
        shadowOf(manager).addInstalledProvider(AppWidgetProviderInfo().apply { this.provider = ComponentName(app, provider) })
        shadowOf(manager).bindAppWidgetId(id, ComponentName(app, provider))
    }

    /** Places a widget of [provider] and picks the first city for it, as the launcher does. */
    private fun place(provider: Class<out AppWidgetProvider>, id: Int) {
        bind(provider, id)
        val intent = Intent(app, PickLocationActivity::class.java).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)
        val picker = Robolectric.buildActivity(PickLocationActivity::class.java, intent).setup().get()
        // Position 0 of the picker's list is the first stored city, which setup makes Zürich.
        val row = picker.findViewById<RecyclerView>(R.id.tvDes).findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Zürich, Region", row.findViewById<TextView>(R.id.tvCity).text.toString())
        // The click has to finish the picker with RESULT_OK and echo the same widget id, which is
        // how a configuration activity tells the launcher that the widget may be placed.
        row.performClick()
        assertTrue(picker.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
        assertEquals(id, shadowOf(picker).resultIntent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0))
    }

    /**
     * Returns null while the widget has no view yet or its view lacks the id, so awaitMain
     * conditions compare against null until the first draw.
     */
    private fun text(id: Int, view: Int) = shadowOf(manager).getViewFor(id)?.findViewById<TextView>(view)?.text?.toString()

    /** The units screen's broadcast to the widgets of [provider]. */
    private fun update(provider: Class<out AppWidgetProvider>) =
        app.sendBroadcast(Intent(app, provider).setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, manager.getAppWidgetIds(ComponentName(app, provider))))

    /** The texts an Orca provider draws into its picture. */
    private fun drawnTexts(): Map<Int, TextView> {
        val drawn = HashMap<Int, TextView>()
        // Every view tagged exactly "TextView" that is inflated from the application context after
        // this call is created here and recorded by id, so a layout drawn into a bitmap can still
        // be read. Other tags return null and fall back to normal inflation. Call this before
        // place(), and only once per test, because a LayoutInflater refuses a second factory.
        LayoutInflater.from(app).factory2 = object : LayoutInflater.Factory2 {
            override fun onCreateView(parent: View?, name: String, context: android.content.Context, attrs: android.util.AttributeSet) =
                if (name == "TextView") TextView(context, attrs).also { drawn[it.id] = it } else null
            override fun onCreateView(name: String, context: android.content.Context, attrs: android.util.AttributeSet) =
                onCreateView(null, name, context, attrs)
        }
        // The map fills later, as the provider inflates, so callers poll it with awaitMain; a
        // later inflation with the same id replaces the earlier entry.
        return drawn
    }

    /**
     * Converts the Fahrenheit reading and rounds: 41 °F gives (41 - 32) * 5 / 9 = 5, shown as "5",
     * and 42 °F gives 5.56, shown as "6".
     */
    private fun celsius(forecast: CurrentForecast = now) = ((forecast.realFeelTemperature.imperial.value - 32) * 5 / 9).roundToInt().toString()

    /**
     * Fahrenheit is truncated, not rounded: 41.7 gives "41".
     */
    private fun fahrenheit() = now.realFeelTemperature.imperial.value.toInt().toString()

    @Test
    fun aPickedCityIsDrawnInTheChosenUnitAndRedrawnWhenTheUnitChanges() {
        place(WidgetProvider11::class.java, 7)
        // The city name appearing marks the first draw, so the temperature and the weather text
        // are read only after it.
        awaitMain { text(7, R.id.tvCityName) == "Zürich" }
        assertEquals(celsius(), text(7, R.id.tvTempt))
        assertEquals(now.weatherText, text(7, R.id.tvWeather))

        // The setting is changed first and the broadcast sent second, as the units screen does, so
        // the redraw reads the new unit.
        setUnitTempt(app, UnitTemperature.F)
        update(WidgetProvider11::class.java)
        awaitMain { text(7, R.id.tvTempt) == fahrenheit() }
    }

    @Test
    fun anOnlineUpdateDrawsTheServiceWeatherOfACityWhosePageNeverLoaded() {
        // Replaces setup's database with one holding only the city, so the temperature awaited
        // below has to come from the server rather than from cached rows.
        freshDatabase().insertCity(zurich, false)
        place(WidgetProvider11::class.java, 9)
        awaitMain { text(9, R.id.tvTempt) == celsius() }

        // six hours on, the service answers other weather
        System.setProperty("standin.now", "${pinned + 6 * 3600}")
        val later = currentConditions(47.3769f, 8.5417f)
        // Guards the test: if both answers rounded to the same Celsius value, the await below
        // would pass without any redraw.
        assertTrue(celsius(later) != celsius())
        update(WidgetProvider11::class.java)
        awaitMain { text(9, R.id.tvTempt) == celsius(later) }
    }

    @Test
    fun widget31LabelsEachNumberWithItsUnit() {
        place(WidgetProvider31::class.java, 11)
        // the actual temperature, the real feel has its own field
        awaitMain { text(11, R.id.tvTempt) == ((now.temperature.imperial.value - 32) * 5 / 9).roundToInt().toString() }
        assertEquals("C", text(11, R.id.tvTemptUnit))
        assertEquals("${DecimalUtils.round(now.wind.speed.metric.value * 1.60934, 1).toFloat()}", text(11, R.id.tvWindSpeed))
        assertEquals("km/h", text(11, R.id.tvWindSpeedUnit))
        assertEquals("${now.pressure.metric.value} inHg", text(11, R.id.tvPressure))
    }

    @Test
    fun anOrcaWidgetDrawsItsCityAndTemperatureIntoItsPicture() {
        // Called before place(), so the factory is already installed when the provider first
        // inflates.
        val drawn = drawnTexts()
        place(WidgetProviderOrca026::class.java, 8)
        awaitMain { drawn[R.id.tv_orca_026_location]?.text?.toString() == "Zürich" }
        // The content line is the weather text and the Celsius value joined by a space and ended
        // with ℃, for example "Cloudy 5℃".
        assertEquals("${now.weatherText} ${celsius()}℃", drawn[R.id.tv_orca_026_content_weather]!!.text.toString())
        // The widget's root view is itself an ImageView, and its picture is awaited separately
        // from the caught texts.
        awaitMain { (shadowOf(manager).getViewFor(8) as ImageView).drawable != null }
        val picture = (shadowOf(manager).getViewFor(8) as ImageView).drawable as BitmapDrawable
        // The bitmap is as wide as the inflated layout's root, which shows that the picture is
        // that layout rendered.
        assertEquals(drawn[R.id.tv_orca_026_location]!!.rootView.width, picture.bitmap.width)
    }

    @Test
    fun orca044AppendsAmOrPmOfTheTimeItShowsOnlyInTwelveHourMode() {
        // a zone where it is nine in the morning now
        val hour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY)
        // At 14 UTC, (45 - 14) % 24 - 12 = -5, so the zone is GMT-5, where the time is 9. At 22
        // UTC the formula gives +11, and 22 + 11 = 33, which is 9 after midnight. Offsets stay
        // within -12..+11.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT%+d".format((45 - hour) % 24 - 12)))
        val drawn = drawnTexts()
        place(WidgetProviderOrca044::class.java, 10)
        // Before the setting changes, the time carries no suffix and must match exactly five
        // characters, such as 09:41.
        awaitMain { drawn[R.id.tv_orca_044_time]?.text?.isNotEmpty() == true }
        assertTrue(Regex("09:\\d\\d").matches(drawn[R.id.tv_orca_044_time]!!.text))
        setTimeSettings(app, UnitTypeTime._12h)
        update(WidgetProviderOrca044::class.java)
        // The AM suffix makes the text longer than five characters, which shows that the redraw
        // with the 12-hour setting has landed.
        awaitMain { drawn[R.id.tv_orca_044_time]!!.text.length > 5 }
        assertTrue(Regex("09:\\d\\dAM").matches(drawn[R.id.tv_orca_044_time]!!.text))
    }

    @Test
    fun twoWidgetsOfOneStyleForTwoCitiesEachStoreAndShowTheirOwnCityPhoto() {
        // each update's loads run in turn, so every widget is drawn before the first photo search answers
        ShadowPausedAsyncTask.overrideExecutor { it.run() }
        val paris = city("623", "Paris", 48.8566f, 2.3522f)
        val db = DatabaseHelper.getInstance(app)
        db.insertCity(paris, false)
        // Both ids are bound to the same provider and given their cities directly in the database,
        // skipping the picker, whose row 0 would give both of them Zürich.
        bind(WidgetProvider12::class.java, 21)
        bind(WidgetProvider12::class.java, 22)
        db.insertWidgetCity("21", zurich)
        db.insertWidgetCity("22", paris)
        update(WidgetProvider12::class.java)
        // Each widget's update searches a photo for its city and stores the photo's address under
        // the city's key; both addresses must exist before they can be loaded.
        awaitMain { db.getLocationPhoto(zurich.key).isNotEmpty() && db.getLocationPhoto(paris.key).isNotEmpty() }

        // a photo loads after its widget is drawn and shows from the next update on; these loads join the widgets' own
        var loaded = 0
        // loaded counts the callbacks, one for each of the two stored addresses.
        listOf(zurich, paris).forEach { app.loadBitmap(db.getLocationPhoto(it.key)) { loaded++ } }
        awaitMain { loaded == 2 }
        update(WidgetProvider12::class.java)
        update(WidgetProvider12::class.java)
        // Null while the ImageView has no drawable or one that is not a bitmap.
        val photo = { id: Int -> (shadowOf(manager).getViewFor(id).findViewById<ImageView>(R.id.imgCity).drawable as? BitmapDrawable)?.bitmap }
        awaitMain { photo(21) != null && photo(22) != null }
        // sameAs compares pixels, so each city showing its own photo gives two different bitmaps.
        assertFalse(photo(21)!!.sameAs(photo(22)))
    }

    @Test
    fun thePickerWithNoWidgetIdCloses() {
        // With no EXTRA_APPWIDGET_ID the picker finishes at once with RESULT_CANCELED.
        val picker = Robolectric.buildActivity(PickLocationActivity::class.java).setup().get()
        assertTrue(picker.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).resultCode)
    }

    @Test
    fun theGalleryListsTheStyles() {
        val gallery = Robolectric.buildActivity(WidgetStyleActivity::class.java).setup().get()
        assertEquals("Widgets", gallery.supportActionBar!!.title)
        val list = gallery.findViewById<RecyclerView>(R.id.rcvListWidget)
        // The count is fixed at 14, so adding or removing a widget style means changing this
        // number.
        assertEquals(14, list.adapter!!.itemCount)
        val first = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Eternity", first.findViewById<TextView>(R.id.tv_title).text.toString())
    }
}
