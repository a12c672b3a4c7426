/*
 * Gives fragments shared layout inflation and a dialog helper. onAttach stores the host activity,
 * onCreateView inflates the subclass layout, and showAlertDialog builds non-cancelable two-button
 * dialogs on that activity. Any dialog shown is cancelled in onStop and onDestroyView, so it does
 * not outlive the fragment's view.
 */
package io.dailyweather.weather.forecast.view.base

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.LayoutRes
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment

import io.dailyweather.weather.forecast.view.activity.HomeActivity

/**
 * Base fragment
 *
 * Contains common methods and variables in fragment
 *
 * How to implement new fragment which extends [BaseFragment]:
 * 1/. Implement the following required functions:
 *  - [getLayoutResId]
 * 2/. Create layout xml with id is id in 1/.
 */
abstract class BaseFragment : Fragment() {

	protected lateinit var mActivity: Activity

	private var mAlertDialog: AlertDialog? = null

	companion object {
		val TAG = HomeActivity::class.java.simpleName
	}

	@LayoutRes
	abstract fun getLayoutResId(): Int

	override fun onAttach(context: Context) {
		super.onAttach(context)
		// The cast throws ClassCastException for a non-Activity context. Because onAttach runs
		// before onCreateView, later code can rely on mActivity.
		mActivity = context as Activity
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
	                          savedInstanceState: Bundle?): View? {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(getLayoutResId(), container, false)
	}

	protected fun showAlertDialog(title: String?, message: String?,
	                              onPositiveButtonClickListener: DialogInterface.OnClickListener?,
	                              positiveText: String,
	                              onNegativeButtonClickListener: DialogInterface.OnClickListener?,
	                              negativeText: String) {
		val builder: AlertDialog.Builder = AlertDialog.Builder(mActivity)
		builder.setTitle(title)
		builder.setMessage(message)
		builder.setCancelable(false)
		builder.setPositiveButton(positiveText, onPositiveButtonClickListener)
		builder.setNegativeButton(negativeText, onNegativeButtonClickListener)

		// When the host activity is finishing, the dialog is skipped.
		if (!mActivity.isFinishing) {
			mAlertDialog = builder.show()
		}
	}

	override fun onStop() {
		super.onStop()

		mAlertDialog?.cancel()
	}

	override fun onDestroyView() {
		super.onDestroyView()

		mAlertDialog?.cancel()
	}
}
