/*
 * Covers the smart forecast screens: the card list built from the smartforecast.json asset, the
 * builder a card opens with that template's conditions, the "add a condition" dialog, and saving
 * into SmartForecastDb. The test reads the same asset itself, so expected counts, labels and names
 * follow the asset rather than fixed numbers. Lists are measured and laid out at 1080 × 1920
 * before they are read, because a RecyclerView creates no child views until it is laid out. Setup
 * makes the asset reads run at once and clears the database singleton.
 */
package io.dailyweather.weather.forecast.smartforecasts

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.list.getRecyclerView
import io.dailyweather.weather.forecast.R
import org.json.JSONArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import rx.plugins.RxJavaHooks
import rx.schedulers.Schedulers

@RunWith(RobolectricTestRunner::class)
class SmartForecastTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val templates = JSONArray(context.assets.open("smartforecast.json").bufferedReader().readText())

    @Before
    fun setUp() {
        // The asset reads run at once instead of on a new thread; their results still come through the main looper.
        RxJavaHooks.setOnNewThreadScheduler { Schedulers.immediate() }
        // Sets the private static instance back to null by reflection, so getInstance builds the
        // database again for this test instead of returning one kept from an earlier test.
        SmartForecastDb::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }

    @After
    fun tearDown() = RxJavaHooks.reset()

    private fun laidOut(list: RecyclerView) = list.apply {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 1920)
    }

    private fun cards() = laidOut(Robolectric.buildActivity(ListSmartForecastActivity::class.java).setup().get().findViewById(R.id.listView))

    /** Opens the builder the way a tap on the template card at [index] does. */
    private fun builder(index: Int): BuildSmartForecastActivity {
        val list = cards()
        list.getChildAt(index).performClick()
        // The tap starts BuildSmartForecastActivity; its intent, which carries the template, is
        // captured and used to build the builder as the app would.
        val intent = shadowOf(list.context as ListSmartForecastActivity).nextStartedActivity
        return Robolectric.buildActivity(BuildSmartForecastActivity::class.java, intent).setup().get()
    }

    private fun labels(activity: BuildSmartForecastActivity): List<String> {
        val container = activity.findViewById<ViewGroup>(R.id.container)
        // mapNotNull skips any child that has no label view.
        return (0 until container.childCount).mapNotNull { container.getChildAt(it).findViewById<TextView>(R.id.label)?.text?.toString() }
    }

    /**
     * getConditionByName turns a condition's asset name into its entry, and that entry's title
     * resource gives the label text.
     */
    private fun titleOf(condition: String) = context.getString(getConditionByName(condition).title)

    /** Opens "add a condition" and gives its list and the labels it offers. */
    private fun offered(activity: BuildSmartForecastActivity): Pair<RecyclerView, List<String>> {
        activity.findViewById<View>(R.id.addCondition).performClick()
        // The dialog the click opened is the latest one; its list is laid out so that each offered
        // row exists.
        val list = laidOut((ShadowDialog.getLatestDialog() as MaterialDialog).getRecyclerView())
        return list to (0 until list.childCount).map {
            list.getChildAt(it).findViewById<TextView>(com.afollestad.materialdialogs.R.id.md_title).text.toString()
        }
    }

    @Test
    fun theListShowsOneCardPerTemplateOfTheAsset() {
        val list = cards()
        assertEquals(templates.length(), list.adapter!!.itemCount)
        // A child count equal to the item count means every card fits in the 1920-pixel-high list.
        assertEquals(templates.length(), list.childCount)
        assertEquals(context.getString(R.string.smart_beach), list.getChildAt(0).findViewById<TextView>(R.id.label).text)
    }

    @Test
    fun aTemplateOpensTheBuilderWithItsConditions() {
        val template = templates.getJSONObject(1)
        val activity = builder(1)
        val conditions = template.getJSONArray("conditions")
        // The builder lists the template's conditions in asset order, each by its title.
        assertEquals((0 until conditions.length()).map { titleOf(conditions.getJSONObject(it).getString("condition")) }, labels(activity))
        assertEquals(context.getString(R.string.smart_picnic), activity.findViewById<TextView>(R.id.actionName).text.toString())
    }

    @Test
    fun addingAConditionOffersOnlyTheMissingOnes() {
        val activity = builder(0)
        val (list, items) = offered(activity)
        // the beach template has temperature, precipitation and wind speed, with ranges other than the defaults
        assertEquals(listOf("realfeel", "cloudcover", "aqi").map { titleOf(it) }, items)

        // Row 2 is aqi: choosing it appends its label to the builder and drops it from the next
        // offer.
        list.getChildAt(2).performClick()
        assertEquals(titleOf("aqi"), labels(activity).last())
        assertEquals(listOf("realfeel", "cloudcover").map { titleOf(it) }, offered(activity).second)
    }

    @Test
    fun saveNeedsANameAndThenStoresOneForecast() {
        val activity = builder(0)
        val name = activity.findViewById<TextView>(R.id.actionName)
        val menu = activity.findViewById<Toolbar>(R.id.toolbar).menu

        // An empty name must be refused with the toast, with the builder still open and nothing
        // stored.
        name.text = ""
        menu.performIdentifierAction(R.id.save, 0)
        assertEquals(context.getString(R.string.name_not_empty), ShadowToast.getTextOfLatestToast())
        assertTrue(SmartForecastDb.getInstance(context).getAll().isEmpty())
        assertFalse(activity.isFinishing)

        name.text = "Sunday at the sea"
        menu.performIdentifierAction(R.id.save, 0)
        val stored = SmartForecastDb.getInstance(context).getAll()
        assertEquals(1, stored.size)
        assertEquals("Sunday at the sea", stored[0].title)
        // The stored forecast keeps as many conditions as template 0 has in the asset.
        assertEquals(templates.getJSONObject(0).getJSONArray("conditions").length(), stored[0].conditions.size)
        assertTrue(activity.isFinishing)

        // the stored forecast knows its row: saving it again updates it, and removing it by its id leaves none
        SmartForecastDb.getInstance(context).insert(stored[0])
        assertEquals(1, SmartForecastDb.getInstance(context).getAll().size)
        SmartForecastDb.getInstance(context).remove(stored[0].id)
        assertTrue(SmartForecastDb.getInstance(context).getAll().isEmpty())
    }
}
