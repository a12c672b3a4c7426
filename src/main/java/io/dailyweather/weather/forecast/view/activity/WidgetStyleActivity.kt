/*
 * Shows the widget styles as a two-column vertical grid under a toolbar with a back arrow. The
 * list comes from WidgetViewModel once, in onCreate, and is handed to WidgetItemAdapter. The
 * RecyclerView gets its layout manager, spacing decoration and overscroll effect before the
 * adapter is attached.
 */
package io.dailyweather.weather.forecast.view.activity

import android.os.Bundle
import android.view.View

import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.zeugmasolutions.localehelper.LocaleAwareCompatActivity

import io.dailyweather.weather.forecast.R
import io.dailyweather.weather.forecast.view.widget.GridSpacingItemDecoration
import io.dailyweather.weather.forecast.view.widget.WidgetItemAdapter
import io.dailyweather.weather.forecast.viewmodel.WidgetViewModel

import kotlinx.android.synthetic.main.activity_widget_style.*

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper

class WidgetStyleActivity : LocaleAwareCompatActivity() {
    private lateinit var mAdapter: WidgetItemAdapter
    private lateinit var mLayoutManager: GridLayoutManager
    var widgetModel: WidgetViewModel? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_widget_style)
        initToolbar()
        // ViewModelProvider scopes the model to this activity, so it outlives configuration
        // changes.
        widgetModel = ViewModelProvider(this).get(WidgetViewModel::class.java)
        mLayoutManager = GridLayoutManager(this, 2, RecyclerView.VERTICAL, false)

        // Both !! throw if the model or its widget list is null. The adapter receives the list
        // only here and does not observe later changes.
        mAdapter = WidgetItemAdapter(this, widgetModel!!.getWidgets()!!)
        rcvListWidget.setHasFixedSize(true)
        rcvListWidget.layoutManager = mLayoutManager
        // The check keeps a second spacing decoration from being stacked on the same RecyclerView.
        if (rcvListWidget.itemDecorationCount == 0) {
            rcvListWidget.addItemDecoration(GridSpacingItemDecoration(2, 10, true))
        }
        // Adds a vertical overscroll bounce that matches the grid's vertical orientation.
        OverScrollDecoratorHelper.setUpOverScroll(
            rcvListWidget,
            OverScrollDecoratorHelper.ORIENTATION_VERTICAL
        )
        // Set adapter
        rcvListWidget.adapter = mAdapter
    }

    private fun initToolbar() {
        // The icon is set before setSupportActionBar, and the title is set on the toolbar
        // afterwards.
        toolbar.navigationIcon = ContextCompat.getDrawable(this, R.drawable.ic_arrow_back_white_24dp)
        setSupportActionBar(toolbar)
        toolbar.title = resources.getString(R.string.widgets)
        // The back arrow calls onBackPressed directly, so it behaves the same as the system back
        // button.
        toolbar.setNavigationOnClickListener { view: View? -> onBackPressed() }
        val actionBar = supportActionBar

        if (actionBar != null) actionBar.setDisplayHomeAsUpEnabled(true)
    }
}
