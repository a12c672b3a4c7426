/*
 * Drives the city search screen: it types a name, fires the keyboard search action, waits until
 * every RxJava subscription the screen holds has ended, then checks the result list and what
 * tapping a row stores and returns. Each test calls StandIn.start() and keeps a fresh database in
 * db so the stored cities can be checked afterwards.
 */
package io.dailyweather.weather.forecast.view.activity

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import io.dailyweather.weather.forecast.R
import io.dailyweather.weather.forecast.StandIn
import io.dailyweather.weather.forecast.awaitMain
import io.dailyweather.weather.forecast.freshDatabase
import io.dailyweather.weather.forecast.helper.DatabaseHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import rx.subscriptions.CompositeSubscription
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AddCityActivityTest {
    private lateinit var db: DatabaseHelper

    @Before
    fun setUp() {
        StandIn.start()
        db = freshDatabase()
    }

    private fun AddCityActivity.list() = findViewById<RecyclerView>(R.id.rvCity)

    /** Types [name] and presses the keyboard's search key; returns once every search the screen made has ended. */
    private fun AddCityActivity.search(name: String) {
        // onEditorAction with IME_ACTION_SEARCH acts like pressing the keyboard's search key.
        findViewById<EditText>(R.id.edtCity).apply { setText(name); onEditorAction(EditorInfo.IME_ACTION_SEARCH) }
        // Reflection on the activity's private "subscriptions" field and on
        // CompositeSubscription's internal set; renaming either field breaks this wait.
        val field = AddCityActivity::class.java.getDeclaredField("subscriptions").apply { isAccessible = true }
        val set = CompositeSubscription::class.java.getDeclaredField("subscriptions").apply { isAccessible = true }
        // A null set counts as empty, so a screen that never subscribed passes at once.
        awaitMain { (set.get(field.get(this)) as Set<*>?).orEmpty().all { (it as rx.Subscription).isUnsubscribed } }
        // A further 100 ms lets UI updates posted after the searches end reach the list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    }

    @Test
    fun aTypedNameListsItsCitiesAndATapStoresOneAndReturnsItsKey() {
        val screen = Robolectric.buildActivity(AddCityActivity::class.java).setup().get()
        screen.search("Paris")
        val list = screen.list()
        assertEquals(View.VISIBLE, list.visibility)
        assertTrue(list.adapter!!.itemCount >= 2)
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertTrue(row.findViewById<TextView>(R.id.tvCity).text.startsWith("Paris, "))

        // Tapping the row menu stores the city, sets the result and finishes the screen.
        row.findViewById<View>(R.id.rowMenu).performClick()
        val key = shadowOf(screen).resultIntent.getStringExtra("city_key")!!
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        assertTrue(screen.isFinishing)
        // The database holds exactly one city, the key returned in the result intent.
        assertEquals(listOf(key), db.listCity().map { it.key })
        assertEquals("Paris", db.listCity()[0].localizedName)
    }

    @Test
    fun anUnknownNameOrAnEmptyBoxListsNothing() {
        val screen = Robolectric.buildActivity(AddCityActivity::class.java).setup().get()
        screen.search("Qwxzyplok")
        assertEquals(View.GONE, screen.list().visibility)
        assertEquals(0, screen.list().adapter!!.itemCount)
        // An empty box is searched the same way and must also clear the list.
        screen.search("")
        assertEquals(View.GONE, screen.list().visibility)
        assertEquals(0, screen.list().adapter!!.itemCount)
    }
}
