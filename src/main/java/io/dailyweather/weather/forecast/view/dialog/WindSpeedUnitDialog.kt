/*
 * Shows a modal dialog for choosing one of five wind speed units and reports the choice, with its
 * radio button label, to an OnItemClickListener. The unit field starts as the stored unit and
 * decides which radio button getDataFromCache checks. Radio clicks go through setUnit and only
 * stage unit and unitName. OK passes the staged pair on and then cancels, and cancelling reloads
 * the stored unit through resetValue.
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
import io.dailyweather.weather.forecast.utils.getUnitWindSpeed
import io.dailyweather.weather.forecast.view.activity.UnitWindSpeed

class WindSpeedUnitDialog(private val mContext: Context, private var listener: OnItemClickListener) : View.OnClickListener,
        DialogInterface.OnCancelListener, DialogInterface.OnDismissListener {

    private var mDialog: Dialog? = null
    /**
     * Read once at construction. Later changes to the stored unit reach this field only through
     * resetValue.
     */
    private var unit: UnitWindSpeed = getUnitWindSpeed(mContext)
    /**
     * Empty until a radio button is clicked, so pressing OK right away reports an empty name
     * together with the stored unit.
     */
    private var unitName: String = ""

    interface OnItemClickListener {
        fun onItemClick(unitName: String, unit: UnitWindSpeed)
    }

    fun showDialog() {
        // Each call builds a fresh Dialog and replaces the reference, so isShowing and cancel act
        // only on the latest one.
        mDialog = Dialog(mContext)
        mDialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        mDialog?.setContentView(R.layout.select_wind_speed_unit)
        // Must follow setContentView. It checks the button for the current unit field, not for a
        // fresh read from storage.
        getDataFromCache()
        mDialog?.setOnCancelListener(this)
        mDialog?.findViewById<RadioButton>(R.id.kmh)?.setOnClickListener(this)
        mDialog?.findViewById<RadioButton>(R.id.mph)?.setOnClickListener(this)
        mDialog?.findViewById<RadioButton>(R.id.fth)?.setOnClickListener(this)
        mDialog?.findViewById<RadioButton>(R.id.inh)?.setOnClickListener(this)
        mDialog?.findViewById<RadioButton>(R.id.nmh)?.setOnClickListener(this)
        mDialog?.findViewById<Button>(R.id.btnCancel)?.setOnClickListener(this)
        mDialog?.findViewById<Button>(R.id.btnOk)?.setOnClickListener(this)
        mDialog?.show()
    }

    private fun getDataFromCache() {
        // For a value outside these five, no button is checked.
        when (unit) {
            UnitWindSpeed.kmh -> {
                mDialog?.findViewById<RadioButton>(R.id.kmh)?.isChecked = true
            }
            UnitWindSpeed.mph -> {
                mDialog?.findViewById<RadioButton>(R.id.mph)?.isChecked = true
            }
            UnitWindSpeed.fth -> {
                mDialog?.findViewById<RadioButton>(R.id.fth)?.isChecked = true
            }
            UnitWindSpeed.inh -> {
                mDialog?.findViewById<RadioButton>(R.id.inh)?.isChecked = true
            }
            UnitWindSpeed.nmh -> {
                mDialog?.findViewById<RadioButton>(R.id.nmh)?.isChecked = true
            }
            else -> {}
        }
    }


    override fun onCancel(dialog: DialogInterface?) {
        resetValue()
    }

    override fun onDismiss(dialog: DialogInterface?) {
        resetValue()
    }

    /**
     * Order matters: unit is reloaded first because getDataFromCache reads the field. unitName is
     * cleared with the staged unit.
     */
    private fun resetValue() {
        unit = getUnitWindSpeed(mContext)
        unitName = ""
        getDataFromCache()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.kmh -> {
                // The name sent to the listener is the button's displayed text, so it follows the
                // layout's strings rather than the enum name.
                setUnit(mDialog?.findViewById<RadioButton>(R.id.kmh)?.text.toString(), UnitWindSpeed.kmh)
            }
            R.id.mph -> {
                setUnit(mDialog?.findViewById<RadioButton>(R.id.mph)?.text.toString(), UnitWindSpeed.mph)
            }
            R.id.fth -> {
                setUnit(mDialog?.findViewById<RadioButton>(R.id.fth)?.text.toString(), UnitWindSpeed.fth)
            }
            R.id.inh -> {
                setUnit(mDialog?.findViewById<RadioButton>(R.id.inh)?.text.toString(), UnitWindSpeed.inh)
            }
            R.id.nmh -> {
                setUnit(mDialog?.findViewById<RadioButton>(R.id.nmh)?.text.toString(), UnitWindSpeed.nmh)
            }
            R.id.btnCancel -> {
                // Nothing is kept: onCancel restores the stored unit and clears the staged name.
                mDialog?.cancel()
            }
            R.id.btnOk -> {
                // Must run before cancel(), which fires onCancel, whose resetValue replaces unit
                // with the stored one and clears unitName.
                listener.onItemClick(unitName, unit)
                mDialog?.cancel()
            }
        }
    }

    /**
     * Returns false before showDialog has ever run.
     */
    fun isShowing() = mDialog?.isShowing ?: false

    fun cancel() {
        if (mDialog?.isShowing == true) mDialog?.cancel()
    }

    /**
     * Only stages the pick. Nothing reaches the listener until OK is pressed.
     */
    private fun setUnit(unitName: String, unit: UnitWindSpeed) {
        this.unit = unit
        this.unitName = unitName
    }
}
