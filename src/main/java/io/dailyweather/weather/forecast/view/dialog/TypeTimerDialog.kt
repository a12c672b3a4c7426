/*
 * Lets the user pick a 12-hour or 24-hour time format. A radio click stages the choice in unit and
 * unitName, OK hands both to the listener, and every cancel reloads the stored setting. unit
 * starts from getTimeSettings at construction and resetValue rereads it, so a reopened dialog
 * shows the stored format rather than an unconfirmed click.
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
import io.dailyweather.weather.forecast.utils.getTimeSettings
import io.dailyweather.weather.forecast.view.activity.UnitTypeTime

class TypeTimerDialog(private val mContext: Context, private var listener: OnItemClickListener):View.OnClickListener, DialogInterface.OnCancelListener, DialogInterface.OnDismissListener {

    private var mDialog:Dialog?=null
    /**
     * Staged format; it holds the stored value until a radio click changes it.
     */
    private var unit=getTimeSettings(mContext)
    /**
     * Set only by a radio click and cleared with each reset. If OK is pressed with no click, it is
     * empty.
     */
    private var unitName=""

    fun showDialog(){
        mDialog= Dialog(mContext)
        mDialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        mDialog?.setContentView(R.layout.dialog_type_timer)
        getDataFromCache()
        // Registering onCancel makes each cancel, whether from either button or from the Dialog's
        // own cancel paths, run resetValue.
        mDialog?.setOnCancelListener(this)
        mDialog?.findViewById<RadioButton>(R.id.rd12h)?.setOnClickListener(this)
        mDialog?.findViewById<RadioButton>(R.id.rd24h)?.setOnClickListener(this)
        mDialog?.findViewById<Button>(R.id.btnCancel)?.setOnClickListener(this)
        mDialog?.findViewById<Button>(R.id.btnOk)?.setOnClickListener(this)
        mDialog?.show()
    }

    private fun getDataFromCache() {
        // Any other value leaves both radios as the layout sets them.
        when(unit){
            UnitTypeTime._12h->{
                mDialog?.findViewById<RadioButton>(R.id.rd12h)?.isChecked=true
            }
            UnitTypeTime._24h->{
                mDialog?.findViewById<RadioButton>(R.id.rd24h)?.isChecked=true
            }
            else->{}
        }
    }

    override  fun onCancel(dialog: DialogInterface?) {
        resetValue()
    }

    override fun onDismiss(dialog: DialogInterface?) {
        resetValue()
    }

    /**
     * Discards any staged choice by reloading the stored unit, rechecking its radio and clearing
     * unitName.
     */
    private fun resetValue(){
        unit=getTimeSettings(mContext)
        unitName=""
        getDataFromCache()
    }

    override fun onClick(v: View) {
        when(v.id){
            R.id.rd12h->{
                // unitName takes the radio's displayed label. For example, with _24h stored,
                // tapping 12h stages _12h with that label; OK sends both, then the cancel rereads
                // the stored setting.
                setUnit(mDialog?.findViewById<RadioButton>(R.id.rd12h)?.text.toString(), UnitTypeTime._12h)
            }
            R.id.rd24h->{
                setUnit(mDialog?.findViewById<RadioButton>(R.id.rd24h)?.text.toString(), UnitTypeTime._24h)
            }
            R.id.btnOk->{
                // The listener must run before cancel, because cancel triggers onCancel and
                // resetValue, which overwrite unit from settings and clear unitName.
                listener.onItemClick(unitName,unit)
                mDialog?.cancel()
            }
            R.id.btnCancel->{
                mDialog?.cancel()
            }
        }

    }

    fun isShowing(): Boolean {
        return mDialog?.isShowing?:false
    }

    interface OnItemClickListener{
        fun onItemClick(unitName:String, unit:UnitTypeTime)
    }

    /**
     * Cancels only when the dialog is open, and that cancel then runs resetValue through onCancel.
     */
    fun cancel() {
        if (mDialog?.isShowing == true)
            mDialog?.cancel()
    }

    /**
     * Only updates the staged fields; nothing here writes the setting.
     */
    private fun setUnit(unitName: String, unitTypeTime: UnitTypeTime) {
        unit=unitTypeTime
        this.unitName=unitName
    }
}
