/*
 * Extension functions that show MaterialDialog popups for a premium prompt and for settings
 * choices. Each settings dialog reads the stored preference to preselect a row, saves the new
 * value from its selection callback, and calls the caller's onDismiss lambda when the dialog
 * closes. The premium prompt colors its text with HTML font tags. Unless it was called from a
 * fragment, it finishes the host activity after either button.
 */
package io.dailyweather.weather.forecast.utils

import android.app.Activity
import android.content.Context
import android.text.Html
import androidx.fragment.app.FragmentActivity
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.callbacks.onDismiss
import com.afollestad.materialdialogs.list.listItemsSingleChoice
import io.dailyweather.weather.forecast.R
import io.dailyweather.weather.forecast.view.activity.PremiumBasicActivity
import io.dailyweather.weather.forecast.view.activity.UnitUpdateTime

fun FragmentActivity.showDialogPurchased() {
    finish()
}

fun Activity.showDialogRequirePremium(
    isCallFromFragment: Boolean = false,
    message: String = getString(R.string.dialog_go_premium_content)
) {
    val title = "<font color='#ff9933'>" + getString(R.string.upgrade) + "</font>"
    val advvideo = getString(R.string.reward_now)
    val next = "<font color='#ada9a9'>" + getString(R.string.later) + "</font>"
    val htmlAskMessage = "<font color='#ffffff'>" + message + "</font>"

    MaterialDialog(this).show {
        title(R.string.go_premium)
        // The dialog cannot be cancelled, so it closes only through its two buttons, and each
        // button runs the same finish logic.
        cancelable(false)
        // Android N added the flag that applies CSS colors in fromHtml, and older versions use the
        // overload without flags, so both branches build the same dialog.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            message(null, Html.fromHtml(htmlAskMessage, Html.FROM_HTML_OPTION_USE_CSS_COLORS))
            negativeButton(null, Html.fromHtml(next, Html.FROM_HTML_OPTION_USE_CSS_COLORS)) {
                it.dismiss()
                if (!isCallFromFragment) {
                    this@showDialogRequirePremium.finish()
                }
            }
            positiveButton(null, Html.fromHtml(title, Html.FROM_HTML_OPTION_USE_CSS_COLORS)) {
                // The premium screen is launched before dismissing and finishing, so it opens
                // before this activity closes.
                PremiumBasicActivity.launch(this@showDialogRequirePremium)
                it.dismiss()
                if (!isCallFromFragment) {
                    this@showDialogRequirePremium.finish()
                }
            }
        } else {
            message(null, Html.fromHtml(htmlAskMessage))
            negativeButton(null, Html.fromHtml(next)) {
                it.dismiss()
                if (!isCallFromFragment) {
                    this@showDialogRequirePremium.finish()
                }
            }
            positiveButton(null, Html.fromHtml(title)) {
                PremiumBasicActivity.launch(this@showDialogRequirePremium)
                it.dismiss()
                if (!isCallFromFragment) {
                    this@showDialogRequirePremium.finish()
                }
            }
        }
    }
}

fun Context.showDialogConfigIconNotification(onDismiss: () -> Unit) {
    MaterialDialog(this).show {
        title(R.string.setting_icon_status_bar)
        listItemsSingleChoice(
            res = R.array.settings_icon_notification,
            initialSelection = getTypeIconNotification(),
            selection = { dialog, index, text ->
                setTypeIconNotification(index)
            }
        )
        onDismiss { onDismiss() }
    }
}

fun Context.showDialogConfigUpdateFrequency(onDismiss: () -> Unit) {
    // The stored values run parallel to the update_frequency labels, so both arrays must share the
    // same order and length.
    val arrays = resources.getStringArray(R.array.update_frequency_value)
    MaterialDialog(this).show {
        title(R.string.update_frequency)
        listItemsSingleChoice(
            res = R.array.update_frequency,
            initialSelection = arrays.indexOf(getTimeUpdateWeatherCurrent(this@showDialogConfigUpdateFrequency).toString()),
            selection = { dialog, index, text ->
                setTimeUpdateWeatherCurrent(this@showDialogConfigUpdateFrequency, arrays[index].toLong())
            }
        )
        onDismiss { onDismiss() }
    }
}

fun Context.showDialogConfigWallpaperUpdateTime(onDismiss: () -> Unit) {
    // The setting is read once when the dialog opens. The selection branches compare against this
    // snapshot, so choosing the current setting writes nothing.
    val timeSave = getUpdateTimeWallpaper()
    val timeArray =
        arrayOf(UnitUpdateTime._6h, UnitUpdateTime._12h, UnitUpdateTime._24h, UnitUpdateTime.AUTO)
    val titleArray = arrayOf(
        "6 hours/time",
        "12 hours/time",
        "24 hours/time",
        "whenever there is a change in the weather."
    )

    MaterialDialog(this).show {
        title(R.string.update_frequency)
        listItemsSingleChoice(
            res = R.array.update_time,
            initialSelection = timeArray.indexOf(getUpdateTimeWallpaper()),
            selection = { dialog, index, text ->
                when (index) {
                    // Indexes 0 to 2 map to fixed intervals, and any other index falls through to
                    // AUTO.
                    0 -> if (timeSave != UnitUpdateTime._6h) {
                        setUpdateTimeWallpaper(UnitUpdateTime._6h)
                    }
                    1 -> if (timeSave != UnitUpdateTime._12h) {
                        setUpdateTimeWallpaper(UnitUpdateTime._12h)
                    }
                    2 -> if (timeSave != UnitUpdateTime._24h) {
                        setUpdateTimeWallpaper(UnitUpdateTime._24h)
                    }
                    else -> if (timeSave != UnitUpdateTime.AUTO) {
                        setUpdateTimeWallpaper(UnitUpdateTime.AUTO)
                    }
                }

            }
        )
        onDismiss { onDismiss() }
    }
}

fun FragmentActivity.showDialogBillingError() {

}
