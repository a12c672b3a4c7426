/*
 * Exercises the unit dialogs and the city dialog on a bare Activity. tap() clicks a view in the
 * most recently shown dialog and runs the main looper. The first test makes a choice, cancels,
 * reopens and presses OK without tapping, then expects each listener to report an empty name with
 * the unit the settings getters return. The second cancels the city dialog once, reopens it, ticks
 * row 1 and expects only Rome to stay subscribed.
 */
package io.dailyweather.weather.forecast.view.dialog

import android.app.Activity
import android.os.Looper
import android.view.View
import io.dailyweather.weather.forecast.R
import io.dailyweather.weather.forecast.city
import io.dailyweather.weather.forecast.freshDatabase
import io.dailyweather.weather.forecast.helper.ItemClickListener
import io.dailyweather.weather.forecast.utils.getTimeSettings
import io.dailyweather.weather.forecast.utils.getUnitWindSpeed
import io.dailyweather.weather.forecast.view.activity.UnitTypeTime
import io.dailyweather.weather.forecast.view.activity.UnitWindSpeed
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class DialogsTest {
    /**
     * A plain Activity is enough as host; JUnit makes a new test instance per test method, so each
     * test gets its own.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /** Taps view [id] of the open dialog; a cancel reaches its listener through the main looper. */
    private fun tap(id: Int) {
        // getLatestDialog is the dialog shown most recently, so each tap lands on the dialog
        // opened just before it.
        ShadowDialog.getLatestDialog().findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun anOkWithoutATapAfterACancelledChoiceReportsTheStoredUnitWithNoName() {
        // Collects (name, unit) pairs in call order, so the reports of both dialogs are compared
        // in one assertion.
        val picked = mutableListOf<Pair<String, Any>>()
        val time = TypeTimerDialog(activity, object : TypeTimerDialog.OnItemClickListener {
            override fun onItemClick(unitName: String, unit: UnitTypeTime) { picked += unitName to unit }
        })
        // Picks 12h and cancels, then confirms the reopened dialog with no new pick.
        time.showDialog(); tap(R.id.rd12h); tap(R.id.btnCancel)
        time.showDialog(); tap(R.id.btnOk)
        val wind = WindSpeedUnitDialog(activity, object : WindSpeedUnitDialog.OnItemClickListener {
            override fun onItemClick(unitName: String, unit: UnitWindSpeed) { picked += unitName to unit }
        })
        // The same sequence with mph on the wind speed dialog.
        wind.showDialog(); tap(R.id.mph); tap(R.id.btnCancel)
        wind.showDialog(); tap(R.id.btnOk)
        // Exactly two reports must arrive, in order, each with an empty name and the unit the
        // settings getters return after the dialogs close.
        assertEquals(listOf("" to getTimeSettings(activity), "" to getUnitWindSpeed(activity)), picked)
    }

    @Test
    fun theCityDialogShownAgainHasOneFlagACity() {
        val db = freshDatabase()
        // Both cities are inserted with false as the second argument; after the dialog only k2
        // must be among the subscribed cities.
        db.insertCity(city("k1", "Paris"), false)
        db.insertCity(city("k2", "Rome"), false)
        val changed = mutableListOf<Int>()
        val dialog = LocationDialog(activity, object : ItemClickListener {
            override fun onItemClick(position: Int) { changed += position }
        })
        // Showing and cancelling once first means the second showDialog runs on a dialog that has
        // been shown before.
        dialog.showDialog(); tap(R.id.btnCancel)
        dialog.showDialog()
        // onItemClick is called on the dialog directly, standing for the row's tick, instead of
        // clicking a row view.
        dialog.onItemClick(1) // the row's tick
        tap(R.id.btnOk)
        // OK must report position 1 exactly once.
        assertEquals(listOf(1), changed)
        assertEquals(listOf("k2"), db.getSubscribeCities().map { it.key })
    }
}
