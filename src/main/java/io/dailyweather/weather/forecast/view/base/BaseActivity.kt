/*
 * Sets up the shared lifecycle for screens. onCreate inflates the subclass layout, locks portrait,
 * stores the activity and a DatabaseHelper, then calls initData before initView. Subclasses can
 * show non-cancelable two-button dialogs and request permissions through a rationale dialog when
 * the system asks for one. Any dialog shown this way is cancelled on stop and on destroy.
 */
package io.dailyweather.weather.forecast.view.base

import android.app.Activity
import android.content.DialogInterface
import android.content.pm.ActivityInfo
import android.os.Bundle

import androidx.annotation.LayoutRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat

import io.dailyweather.weather.forecast.R
import io.dailyweather.weather.forecast.helper.DatabaseHelper
import io.dailyweather.weather.forecast.view.activity.HomeActivity

/**
 * Base activity
 *
 * Contains common methods and variables in activity
 *
 * How to implement new activity which extends [BaseActivity]:
 * 1/. Implement the following required functions:
 *  - [BaseActivity.getLayoutResId]
 *  - [BaseActivity.initView]
 *  - [BaseActivity.initData]
 * 2/. Create layout xml with id is id in 1/.
 */
abstract class BaseActivity : AppCompatActivity() {

	/**
	 * Assigned in onCreate; reading it before then throws UninitializedPropertyAccessException.
	 */
	protected lateinit var mActivity: Activity

	/**
	 * Created in onCreate from this activity, so it is ready inside both initData and initView.
	 */
	protected lateinit var mHelper: DatabaseHelper

	/**
	 * Only the latest dialog is kept, so each show replaces the earlier reference.
	 */
	private var mAlertDialog: AlertDialog? = null

	companion object {
		/**
		 * Holds HomeActivity's simple name for every subclass.
		 */
		val TAG = HomeActivity::class.java.simpleName
	}

	@LayoutRes
	abstract fun getLayoutResId(): Int

	abstract fun initView()

	abstract fun initData()

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(getLayoutResId())
		requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

		mActivity = this

		mHelper = DatabaseHelper(mActivity)

		// initData runs first so initView can fill views from data prepared there.
		initData()
		initView()
	}

	/**
	 * When a rationale is due, the request waits behind a dialog: OK requests the permission,
	 * Cancel closes it without requesting. Otherwise the request goes out at once. Either way the
	 * result comes back to onRequestPermissionsResult with requestCode.
	 */
	protected fun requestPermission(permission: String, rationale: String, requestCode: Int) {
		if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
			showAlertDialog(getString(R.string.permission_title_rationale), rationale,
			                DialogInterface.OnClickListener { _, _ ->
				                ActivityCompat.requestPermissions(this,
				                                                  arrayOf(permission),
				                                                  requestCode)
			                }, getString(R.string.ok), null, getString(R.string.cancel))
		} else {
			ActivityCompat.requestPermissions(this,
			                                  arrayOf(permission),
			                                  requestCode)
		}
	}

	protected fun showAlertDialog(title: String?, message: String?,
	                              onPositiveButtonClickListener: DialogInterface.OnClickListener?,
	                              positiveText: String,
	                              onNegativeButtonClickListener: DialogInterface.OnClickListener?,
	                              negativeText: String) {
		val builder: AlertDialog.Builder = AlertDialog.Builder(this)
		builder.setTitle(title)
		builder.setMessage(message)
		builder.setCancelable(false)
		builder.setPositiveButton(positiveText, onPositiveButtonClickListener)
		builder.setNegativeButton(negativeText, onNegativeButtonClickListener)

		// No dialog is shown while the activity is finishing, and mAlertDialog then keeps its
		// previous value.
		if (!mActivity.isFinishing) {
			mAlertDialog = builder.show()
		}
	}

	override fun onStop() {
		super.onStop()

		mAlertDialog?.cancel()
	}

	override fun onDestroy() {
		super.onDestroy()

		mAlertDialog?.cancel()
	}
}
