/*
 * Shows the current city's first stored weather alert in a focusable popup centred vertically over
 * the calling activity's window. The city and its alerts are read from DatabaseHelper, the first
 * alert fills the title, content and source views, and its process and expiry times are formatted
 * with toTime. After the popup is shown, setLoadDialogAlert(context, 0) is called. The context
 * must be an Activity, because the popup is anchored to its decor view.
 */
package io.dailyweather.weather.forecast.view.work.workutil

import android.content.Context
import android.os.Build
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView

import io.dailyweather.weather.forecast.R
import io.dailyweather.weather.forecast.helper.DatabaseHelper
import io.dailyweather.weather.forecast.utils.setLoadDialogAlert

fun displayAlertDialog(context: Context) {
    val database = DatabaseHelper.getInstance(context)
    val city = database.currentCity()
    val layoutInflater =
        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    val customView = layoutInflater.inflate(R.layout.dialog_alert, null)

    val dl_tv_title = customView.findViewById<TextView>(R.id.dl_tv_title)
    val dl_tv_content = customView.findViewById<TextView>(R.id.dl_tv_content)
    val dl_tv_source = customView.findViewById<TextView>(R.id.dl_tv_source)
    try {
        // Having no current city or no stored alerts throws here. The exception is caught, the
        // three text views keep their layout defaults, and the popup is still shown.
        val listAlert = database.getAlert(city!!.key)
        dl_tv_title.text = listAlert[0].eventDescription
        dl_tv_content.text =
            listAlert[0].headlineText + context.getString(R.string.in_alert) + city.localizedName +
                    context.getString(R.string.from_alert) + toTime(listAlert[0].processTimeUTC) +
                    context.getString(R.string.and_expire_at) + toTime(listAlert[0].expireTimeUTC)
        dl_tv_source.text = context.getString(R.string.source) + listAlert[0].source
    } catch (e: Exception) {
        e.printStackTrace()
    }
    val dl_bt_close = customView.findViewById<TextView>(R.id.dl_bt_close)

    // Initialize a new instance of popup window
    val mPopupWindow = PopupWindow(
        customView,
        ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT,
        true
    )
// Set an elevation value for popup window
    // Call requires API level 21
    if (Build.VERSION.SDK_INT >= 21) {
        mPopupWindow.elevation = 8f
    }

    // Finally, show the popup window vertically centered
    mPopupWindow.showAtLocation((context as android.app.Activity).window.decorView, Gravity.CENTER_VERTICAL, 0, 0)
    // Dismiss the popup window when the close button is clicked
    dl_bt_close.setOnClickListener {
        mPopupWindow.dismiss()
    }
    setLoadDialogAlert(context, 0)

}
