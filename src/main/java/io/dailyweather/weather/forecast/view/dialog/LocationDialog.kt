/*
 * Lets the user choose which saved cities get notifications. showDialog loads cities through
 * DatabaseHelper, builds a parallel Boolean list, and binds both lists to a DailyNotifiAdapter.
 * Taps toggle entries in that list. OK compares each entry with whether a notification is stored,
 * calls insertNotification for each mismatch and passes its index to the listener. Cancel closes
 * the dialog without writing anything.
 */
package io.dailyweather.weather.forecast.view.dialog

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.RelativeLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import io.dailyweather.weather.forecast.R
import io.dailyweather.weather.forecast.core.City
import io.dailyweather.weather.forecast.helper.DatabaseHelper
import io.dailyweather.weather.forecast.helper.ItemClickListener
import io.dailyweather.weather.forecast.view.adapter.DailyNotifiAdapter

class LocationDialog(private val mContext: Context,
                     private val listener: ItemClickListener) : View.OnClickListener,
	ItemClickListener {

	private var mDialog: Dialog? = null

	private lateinit var mHelper: DatabaseHelper

	private var mCityList: List<City> = mutableListOf()
	private lateinit var mAdapter: DailyNotifiAdapter

	private val mCheckList: MutableList<Boolean> = mutableListOf()

	fun showDialog() {
		mDialog = Dialog(mContext)
		mDialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
		mDialog?.setContentView(R.layout.dialog_location)

		mDialog?.findViewById<Button>(R.id.btnCancel)?.setOnClickListener(this)
		mDialog?.findViewById<Button>(R.id.btnOk)?.setOnClickListener(this)

		mHelper = DatabaseHelper(mContext)

		setAdapter()
		mDialog?.show()
	}

	private fun initCheckList() {
		// Rebuilt on each showDialog, so it stays as long as the city list.
		mCheckList.clear()
		for (city in mCityList) {
			// Entry i pairs with mCityList[i]. It is true only when the stored notification equals
			// that city.
			mCheckList.add(mHelper.getCityNotification(city.key) == city)
		}
	}

	private fun initCityList() {
		mCityList = mHelper.listCity()
	}

	private fun setAdapter() {
		initCityList()
		// The city list must load first, because the check list is built from it.
		initCheckList()

		mAdapter = DailyNotifiAdapter(mContext, mCityList, mCheckList, this)

		mDialog?.findViewById<RecyclerView>(R.id.rvLocations)?.layoutManager = LinearLayoutManager(mContext)
		mDialog?.findViewById<RecyclerView>(R.id.rvLocations)?.adapter = mAdapter

		// Above six cities the list gets a fixed height of 640 pixels below tvTitle so it scrolls.
		// Seven cities get the fixed height; six keep the XML layout.
		if (mCityList.size > 6) {
			val params = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
			                                         640)
			params.setMargins(0, 8, 0, 8)
			params.addRule(RelativeLayout.BELOW, R.id.tvTitle)

			mDialog?.findViewById<RecyclerView>(R.id.rvLocations)?.layoutParams = params
		}
	}

	override fun onItemClick(position: Int) {
		// The position indexes both mCheckList and mCityList. After the toggle, the whole list
		// goes back to the adapter.
		mCheckList[position] = !mCheckList[position]

		mAdapter.resetList(mCheckList)
	}

	override fun onClick(view: View) {
		when (view.id) {
			R.id.btnCancel ->
				mDialog?.cancel()
			R.id.btnOk -> {
				// This is the same list object, not a snapshot.
				val oldList = mCheckList
				for ((idx, selected) in oldList.withIndex()) {
					// Example: an entry set to true with no stored notification is a mismatch, so
					// insertNotification runs and the listener gets idx. An entry set to false
					// while a notification exists also reaches insertNotification.
					val isNotify = mHelper.getCityNotification(mCityList[idx].key) != null
					if (selected != isNotify) {
						mHelper.insertNotification(mCityList[idx])
						listener.onItemClick(idx)
					}
				}
				mDialog?.cancel()
			}
		}
	}

	/**
	 * Returns false before showDialog has created a dialog.
	 */
	fun isShowing(): Boolean {
		return mDialog?.isShowing ?: false
	}

	fun cancel() {
		if (mDialog?.isShowing == true) {
			mDialog?.cancel()
		}
	}
}
