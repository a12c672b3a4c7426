/*
 * Configures a home-screen widget by letting the user pick one of the saved cities. `initData`
 * takes the widget id from the intent and loads every city from `mHelper`. `initView` builds the
 * list from that loaded list, so `initData` has to run first or the adapter shows nothing. A tap
 * binds the chosen city in four steps: it posts a `BaseWidget.Widget` event, stores the pair
 * through `insertWidgetCity` keyed by the id as text, broadcasts an update aimed at the widget's
 * own provider, and returns `RESULT_OK` with the id before closing.
 */
package io.dailyweather.weather.forecast.view.activity

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.dailyweather.weather.forecast.R
import io.dailyweather.weather.forecast.appwidgets.BaseWidget
import io.dailyweather.weather.forecast.core.City
import io.dailyweather.weather.forecast.helper.ItemClickListener
import io.dailyweather.weather.forecast.view.adapter.WidgetAdapter
import io.dailyweather.weather.forecast.view.base.BaseActivity
import org.greenrobot.eventbus.EventBus

class PickLocationActivity : BaseActivity(), ItemClickListener {
    private lateinit var mAdapter: WidgetAdapter
    private var mCityList: List<City> = ArrayList()
    /**
     * Stays INVALID_APPWIDGET_ID when the intent carries no extras at all.
     */
    private var mAppWidgetId: Int? = AppWidgetManager.INVALID_APPWIDGET_ID

    override fun initData() {
        initIntent()
        mCityList = mHelper.allCity
    }

    private fun initIntent() {
        val extras = intent.extras
        if (extras != null) {
            // A missing key falls back to `INVALID_APPWIDGET_ID` again.
            mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)
        }
        if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            // Leaves without setting a result, so the host gets the default `RESULT_CANCELED`.
            // `onBackPressed` does not return from `initData`, so the city list below is still
            // loaded.
            onBackPressed()
        }
    }

    override fun initView() {
        initToolbar()
        initAdapter()
    }

    private fun initAdapter() {
        // The adapter keeps the list held at this moment; a later reassignment of `mCityList` does
        // not reach it.
        mAdapter = WidgetAdapter(mActivity, mCityList, this)
        val tvDes = findViewById<RecyclerView>(R.id.tvDes)
        tvDes.layoutManager = LinearLayoutManager(this)
        tvDes.adapter = mAdapter
    }

    override fun onItemClick(position: Int) {
        // The event reaches only subscribers registered at the time of posting.
        EventBus.getDefault().post(BaseWidget.Widget(mAppWidgetId!!, mCityList[position]))
        // No provider may be listening yet: the choice is stored and the widget's provider updates it
        mHelper.insertWidgetCity("$mAppWidgetId", mCityList[position])
        // The intent is explicit, targeting the provider component of this widget id, and carries
        // a one-element id array so only this widget refreshes.
        sendBroadcast(Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(AppWidgetManager.getInstance(this).getAppWidgetInfo(mAppWidgetId!!).provider)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(mAppWidgetId!!)))
        // The host expects `RESULT_OK` together with the same widget id to keep the widget. It is
        // set before `onBackPressed` finishes the activity.
        val resultValue = Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId!!)
        setResult(Activity.RESULT_OK, resultValue)
        onBackPressed()
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_pick_location
    }

    private fun initToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        // The close icon replaces the default up arrow. Enabling home-as-up makes a tap on it
        // arrive as `android.R.id.home` in `onOptionsItemSelected`.
        val upArrow = ContextCompat.getDrawable(mActivity, R.drawable.ic_close_white_24dp)
        toolbar.title = getString(R.string.pick_a_location)
        toolbar.navigationIcon = upArrow
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }
}
