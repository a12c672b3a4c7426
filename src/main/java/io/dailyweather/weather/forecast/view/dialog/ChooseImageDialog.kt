/*
 * Shows a title-less dialog with two buttons and reports the chosen source to the listener as
 * GALLERY or ONLINE, then closes. isShowing and cancel are null-safe, returning false or doing
 * nothing until showDialog has been called.
 */
package io.dailyweather.weather.forecast.view.dialog

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.Window
import android.widget.Button

import io.dailyweather.weather.forecast.R
import io.dailyweather.weather.forecast.helper.ItemClickListener
import io.dailyweather.weather.forecast.view.adapter.DailyNotifiAdapter

class ChooseImageDialog(private val mContext: Context,
                        private val listener: ItemClickListener) : View.OnClickListener,
	ItemClickListener {

	private var mDialog: Dialog? = null

	private lateinit var mAdapter: DailyNotifiAdapter

	private val mCheckList: MutableList<Boolean> = mutableListOf()

	companion object {
		// These codes go to listener.onItemClick in place of list positions.
		val GALLERY = 101
		val ONLINE = 102
	}

	fun showDialog() {
		// Each call builds a new Dialog and drops the reference to any earlier one.
		mDialog = Dialog(mContext)
		mDialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
		mDialog?.setContentView(R.layout.dialog_choose_image)

		mDialog?.findViewById<Button>(R.id.btnGallery)?.setOnClickListener(this)
		mDialog?.findViewById<Button>(R.id.btnOnline)?.setOnClickListener(this)

		mDialog?.show()
	}

	fun isShowing(): Boolean {
		return mDialog?.isShowing ?: false
	}

	fun cancel() {
		if (mDialog?.isShowing == true) {
			mDialog?.cancel()
		}
	}

	override fun onItemClick(position: Int) {
		mCheckList[position] = !mCheckList[position]

		mAdapter.resetList(mCheckList)
	}

	override fun onClick(view: View) {
		when (view.id) {
			R.id.btnGallery -> {
				// The listener is notified before the dialog is cancelled.
				listener.onItemClick(GALLERY)
				mDialog?.cancel()
			}
			R.id.btnOnline -> {
				listener.onItemClick(ONLINE)
				mDialog?.cancel()
			}
		}
	}
}
