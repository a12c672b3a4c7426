/*
 * Shows a 24-hour time picker seeded from time and, on Set, passes the picked hour and minute to
 * the listener's morning or afternoon callback, as chosen by isMorning, then cancels. Each
 * showDialog builds a new Dialog in mDialog, and Cancel closes it without calling the listener.
 */
package io.dailyweather.weather.forecast.view.dialog

import android.app.Dialog
import android.content.Context
import android.os.Build
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.TimePicker
import io.dailyweather.weather.forecast.R
import io.dailyweather.weather.forecast.view.widget.Time

class TimerDialog(private var mContext: Context, var isMorning:Boolean, var time:Time, var listener:OnTimeChangeListener):View.OnClickListener {
    private var mDialog:Dialog?=null
    fun showDialog(){
        mDialog = Dialog(mContext)
        mDialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        mDialog?.setContentView(R.layout.dialog_timer)
        // TimePicker's hour and minute properties exist from API 23 (M); older versions use
        // currentHour and currentMinute, so both branches set the same values.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            mDialog?.findViewById<TimePicker>(R.id.timePicker)?.hour=time.hour
            mDialog?.findViewById<TimePicker>(R.id.timePicker)?.minute=time.minute
        }else{
            mDialog?.findViewById<TimePicker>(R.id.timePicker)?.currentHour=time.hour
            mDialog?.findViewById<TimePicker>(R.id.timePicker)?.currentMinute=time.minute
        }
        // With the 24-hour view the picker displays the same 0 to 23 hour it stores, so 14 shows
        // as 14 rather than 2 PM.
        mDialog?.findViewById<TimePicker>(R.id.timePicker)?.setIs24HourView(true)
        mDialog?.findViewById<Button>(R.id.btnCancel)?.setOnClickListener(this)
        mDialog?.findViewById<Button>(R.id.btnSet)?.setOnClickListener(this)
        mDialog?.show()
    }

    override fun onClick(v: View) {
        when(v.id){
            R.id.btnCancel -> {
                mDialog?.cancel()
            }
            R.id.btnSet -> {
                // Reads the picker through the same API split as showDialog. For example, seeded
                // with 7:30, with isMorning true and no change, Set calls onTimeMorningChange(7,
                // 30).
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
                    if (isMorning){
                        listener.onTimeMorningChange(mDialog?.findViewById<TimePicker>(R.id.timePicker)?.hour,mDialog?.findViewById<TimePicker>(R.id.timePicker)?.minute)
                    }else{
                        listener.onTimeAfternoonChange(mDialog?.findViewById<TimePicker>(R.id.timePicker)?.hour,mDialog?.findViewById<TimePicker>(R.id.timePicker)?.minute)
                    }
                }else{
                    if (isMorning){
                        listener.onTimeMorningChange(mDialog?.findViewById<TimePicker>(R.id.timePicker)?.currentHour,mDialog?.findViewById<TimePicker>(R.id.timePicker)?.currentMinute)
                    }else{
                        listener.onTimeAfternoonChange(mDialog?.findViewById<TimePicker>(R.id.timePicker)?.currentHour,mDialog?.findViewById<TimePicker>(R.id.timePicker)?.currentMinute)
                    }
                }
                mDialog?.cancel()
            }
        }

    }

    fun isShowing(): Boolean {
        return mDialog?.isShowing?:false
    }

    interface OnTimeChangeListener{

        /**
         * The values are nullable because they come through safe calls on mDialog and the picker
         * lookup.
         */
        fun onTimeMorningChange(hourOfDay: Int?, minute:  Int?)

        fun onTimeAfternoonChange(hourOfDay: Int?, minute: Int?)
    }

    fun cancel() {
        if (mDialog?.isShowing == true)
            mDialog?.cancel()
    }


}
