/*
 * Lets the user pick one of four weather update intervals in a modal dialog and reports the pick
 * to a ClickListener. showDialog builds the view, checks the radio button that matches the stored
 * interval and routes every button click to onClick. Radio clicks only stage a label and an
 * interval in title and time. OK hands that staged pair to the listener and then cancels. Cancel
 * and dismiss both call resetValue, so the next showing starts again from the stored interval.
 */
package io.dailyweather.weather.forecast.view.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.RadioButton

import io.dailyweather.weather.forecast.R
import io.dailyweather.weather.forecast.utils.getTimeUpdateWeatherCurrent

class UpdateFrequencyDialog(private val mContext: Context,
                            private var listener: ClickListener) : View.OnClickListener,
        DialogInterface.OnCancelListener, DialogInterface.OnDismissListener {

    companion object {
        /**
         * Intervals in milliseconds, e.g. 30 * 60 * 1000 = 1,800,000 for half an hour.
         * getDataFromCache and onClick compare and stage these exact values.
         */
        const val HALF_HOUR = 30 * 60 * 1000L
        const val AN_HOUR = 60 * 60 * 1000L
        const val TWO_HOURS = 2 * 60 * 60 * 1000L
        const val THREE_HOURS = 3 * 60 * 60 * 1000L
    }

    private var mDialog: Dialog? = null
    /**
     * Staged until OK. If OK is pressed with no radio click, the listener gets an empty title and
     * the time read from storage at construction or at the last reset.
     */
    private var title: String = ""
    private var time: Long = getTimeUpdateWeatherCurrent(mContext)

    interface ClickListener {
        fun onClickListener(time: Long, title: String)
    }

    fun showDialog() {
        mDialog = Dialog(mContext)
        mDialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        mDialog?.setContentView(R.layout.dialog_update_frequency)
        // Runs after setContentView so that findViewById can find the radio buttons.
        getDataFromCache(mContext)
        mDialog?.setOnCancelListener(this)
        mDialog?.setOnDismissListener(this)
        mDialog?.findViewById<RadioButton>(R.id.hafHourButton)?.setOnClickListener(this)
        mDialog?.findViewById<RadioButton>(R.id.anHourButton)?.setOnClickListener(this)
        mDialog?.findViewById<RadioButton>(R.id.twoHoursButton)?.setOnClickListener(this)
        mDialog?.findViewById<RadioButton>(R.id.threeHoursButton)?.setOnClickListener(this)
        mDialog?.findViewById<Button>(R.id.btnCancel)?.setOnClickListener(this)
        mDialog?.findViewById<Button>(R.id.btnOk)?.setOnClickListener(this)
        mDialog?.show()
    }

    private fun getDataFromCache(mContext: Context) {
        // A stored value equal to none of the four constants leaves every radio button unchecked.
        when (getTimeUpdateWeatherCurrent(mContext)) {
            HALF_HOUR -> {
                mDialog?.findViewById<RadioButton>(R.id.hafHourButton)?.isChecked = true
            }
            AN_HOUR -> {
                mDialog?.findViewById<RadioButton>(R.id.anHourButton)?.isChecked = true
            }
            TWO_HOURS -> {
                mDialog?.findViewById<RadioButton>(R.id.twoHoursButton)?.isChecked = true
            }
            THREE_HOURS -> {
                mDialog?.findViewById<RadioButton>(R.id.threeHoursButton)?.isChecked = true
            }
        }
    }


    override fun onCancel(dialog: DialogInterface?) {
        resetValue()
    }

    override fun onDismiss(dialog: DialogInterface?) {
        resetValue()
    }

    /**
     * Reads the stored interval directly rather than the time field, so the order of these steps
     * does not change the result. Dialog.cancel also dismisses, so one cancel runs this twice.
     */
    private fun resetValue() {
        getDataFromCache(mContext)
        title = ""
        time = getTimeUpdateWeatherCurrent(mContext)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.hafHourButton -> {
                setTimeSchedule(mDialog?.findViewById<RadioButton>(R.id.hafHourButton)?.text.toString(), HALF_HOUR)
            }
            R.id.anHourButton -> {
                setTimeSchedule(mDialog?.findViewById<RadioButton>(R.id.anHourButton)?.text.toString(), AN_HOUR)
            }
            R.id.twoHoursButton -> {
                setTimeSchedule(mDialog?.findViewById<RadioButton>(R.id.twoHoursButton)?.text.toString(), TWO_HOURS)
            }
            R.id.threeHoursButton -> {
                setTimeSchedule(mDialog?.findViewById<RadioButton>(R.id.threeHoursButton)?.text.toString(), THREE_HOURS)
            }
            R.id.btnCancel -> {
                mDialog?.cancel()
            }
            // The listener is called before cancel, because cancel's onCancel resets title and
            // time.
            R.id.btnOk -> {
                listener.onClickListener(time, title)
                mDialog?.cancel()
            }
        }
    }

    private fun setTimeSchedule(title: String, time: Long) {
        this.title = title
        this.time = time
    }

    fun isShowing() = mDialog?.isShowing ?: false

    /**
     * Does nothing before showDialog has run or once the dialog is closed.
     */
    fun cancel() {
        if (mDialog?.isShowing == true) {
            mDialog?.cancel()
        }
    }

}
