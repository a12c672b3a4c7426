/*
 * Shows a dialog with two radio buttons for the image source, prechecks the one matching
 * getTypeResourceImage, and on OK tells the listener whether the unSplash button is checked. Each
 * showDialog call builds a new Dialog into mDialog, which onClick, isShowing and cancel then act
 * on; before the first call isShowing is false.
 */
package io.dailyweather.weather.forecast.view.dialog

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.RadioButton
import io.dailyweather.weather.forecast.R
import io.dailyweather.weather.forecast.utils.getTypeResourceImage

class SourceImageDialog(var mContext: Context,var listener:OnSourceImageChange):View.OnClickListener {

    private var mDialog:Dialog?=null

    fun showDialog(){
        mDialog=Dialog(mContext)
        mDialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        mDialog?.setContentView(R.layout.dialog_source_image)
        // Runs after setContentView, because the radio buttons exist only once the layout is
        // inflated; true checks unSplash and false checks flickr.
        getDataFromCache(getTypeResourceImage(mContext))
        mDialog?.findViewById<RadioButton>(R.id.flickr)?.setOnClickListener(this)
        mDialog?.findViewById<RadioButton>(R.id.unSplash)?.setOnClickListener(this)
        mDialog?.findViewById<Button>(R.id.btnCancel)?.setOnClickListener(this)
        mDialog?.findViewById<Button>(R.id.btnOk)?.setOnClickListener(this)
        mDialog?.show()
    }

    private fun getDataFromCache(isUnSplash: Boolean) {
        if (isUnSplash){
            mDialog?.findViewById<RadioButton>(R.id.unSplash)?.isChecked=true
        }else{
            mDialog?.findViewById<RadioButton>(R.id.flickr)?.isChecked=true
        }
    }

    /**
     * Radio clicks match no branch here, so choosing a button only changes its checked state; the
     * choice is read only when OK is pressed.
     */
    override fun onClick(v: View) {
        when(v.id){
            R.id.btnCancel -> {
                mDialog?.cancel()
            }
            R.id.btnOk -> {
                // Reports true only if unSplash is checked, so a checked flickr gives false.
                if (mDialog != null && mDialog?.findViewById<RadioButton>(R.id.unSplash)!!.isChecked){
                    listener.onChange(true)
                }else{
                    listener.onChange(false)
                }
                mDialog?.cancel()
            }
        }
    }

    fun isShowing():Boolean{
        return mDialog?.isShowing?:false
    }

    interface OnSourceImageChange{
        fun onChange(isUnSplash:Boolean)
    }

    fun cancel() {
        if (mDialog?.isShowing == true)
        mDialog?.cancel()
    }

}
