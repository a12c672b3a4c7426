/*
 * Drives the settings screen's preference fragment and checks that each choice reaches both the
 * stored setting and the shown summary. settings() builds a new WeatherPreferenceActivity and
 * takes the PreferenceFragmentCompat out of its content container. choose() clicks a preference,
 * runs the main looper so the list dialog is up, taps a row, and idles again before reading the
 * summary. Stored values are read back through the app's utility getters, not from the fragment,
 * so a summary that changed without saving would fail the checks.
 */
package io.dailyweather.weather.forecast.view.activity

import android.content.Context
import android.os.Looper
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.test.core.app.ApplicationProvider
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.list.getRecyclerView
import io.dailyweather.weather.forecast.R
import io.dailyweather.weather.forecast.utils.getHours
import io.dailyweather.weather.forecast.utils.getTimeUpdateWeatherCurrent
import io.dailyweather.weather.forecast.utils.getTitleUpdateWeatherCurrent
import io.dailyweather.weather.forecast.utils.getUpdateTimeWallpaper
import io.dailyweather.weather.forecast.utils.typeIconNotification
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class WeatherPreferenceActivityTest {
    /**
     * The utility getters take a Context; the application one keeps the reads independent of any
     * one activity instance.
     */
    private val context: Context = ApplicationProvider.getApplicationContext()

    /**
     * Each call builds a new activity, so tests never share a screen; the cast fails if
     * R.id.content holds anything other than a PreferenceFragmentCompat.
     */
    private fun settings() = Robolectric.buildActivity(WeatherPreferenceActivity::class.java).setup().get()
        .supportFragmentManager.findFragmentById(R.id.content) as PreferenceFragmentCompat

    /** Opens the dialog of the preference [key], picks row [index] and returns the summary shown after. */
    private fun PreferenceFragmentCompat.choose(key: String, index: Int): String {
        findPreference<Preference>(key)!!.performClick()
        // Runs any work the click posted, such as showing the dialog, before the latest dialog is
        // fetched.
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        // Rows are tapped by adapter position counting from 0, so index 2 is the third entry; a
        // row that is not laid out gives null, which !! turns into a test failure.
        dialog.getRecyclerView().findViewHolderForAdapterPosition(index)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The preference is looked up after idling, so the summary read is whatever the row's
        // listener left on it.
        return findPreference<Preference>(key)!!.summary.toString()
    }

    @Test
    fun eachSettingsDialogStoresTheChoiceAndTheSummaryShowsIt() {
        val screen = settings()
        // Row 2 of update_frequency is the two-hour entry: 2 h × 3 600 000 ms = 7 200 000 ms is
        // what the interval getter must return, and the title getter must match the summary.
        assertEquals("2 hours", screen.choose("update_frequency", 2))
        assertEquals(7_200_000L, getTimeUpdateWeatherCurrent(context))
        assertEquals("2 hours", getTitleUpdateWeatherCurrent(context))

        assertEquals("Temperature", screen.choose("icon_status_bar", 0))
        // Row 0 of the status bar icon dialog must store type 0 in the top-level
        // typeIconNotification value.
        assertEquals(0, typeIconNotification)

        // The wallpaper switch is clicked before its interval is chosen.
        screen.findPreference<Preference>("update_wallpaper")!!.performClick()
        assertEquals("Every 12 hours", screen.choose("time_update_wallpaper", 1))
        // Row 1 of the wallpaper interval list must store UnitUpdateTime._12h.
        assertEquals(UnitUpdateTime._12h, getUpdateTimeWallpaper(context))
    }

    @Test
    fun the24HourSwitchChangesTheTimesShown() {
        // 15:05 today in the default time zone; its hour differs between the 24-hour and 12-hour
        // forms, so the output shows which form is active.
        val threeFivePm = Calendar.getInstance().apply { set(Calendar.HOUR_OF_DAY, 15); set(Calendar.MINUTE, 5) }.timeInMillis
        val switch = settings().findPreference<Preference>("use_24h_format")!!
        // With no click yet the 24-hour form is expected, so the switch starts on.
        assertEquals("15:05", getHours(context, threeFivePm))
        // Each click toggles the switch, and getHours reads the setting on every call: off gives
        // 03:05 PM, on again gives 15:05.
        switch.performClick()
        assertEquals("03:05 PM", getHours(context, threeFivePm))
        switch.performClick()
        assertEquals("15:05", getHours(context, threeFivePm))
    }

    @Test
    fun theUnitsEntryOpensTheUnitsScreen() {
        val screen = settings()
        screen.findPreference<Preference>("units")!!.performClick()
        // The start is recorded on the host activity's shadow, so it is read there rather than
        // from the fragment.
        assertEquals(SettingUnitsActivity::class.java.name,
            shadowOf(screen.requireActivity()).nextStartedActivity.component!!.className)
    }
}
