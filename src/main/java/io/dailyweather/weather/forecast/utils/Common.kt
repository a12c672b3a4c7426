/*
 * Gathers app-wide helpers for interstitial ads from two ad networks, network connectivity checks,
 * a no-internet dialog and mapping a language display name to a Locale. Each ad loader stores its
 * result in a static field on App, so other screens read those fields and do not get a return
 * value. The AdMob loader fills its field later, from a callback. The two connectivity checks use
 * different platform APIs and can disagree, and the dialog does no check of its own.
 */
package io.dailyweather.weather.forecast.utils

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.util.Log
import android.view.Gravity
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import com.ads.control.admob.Admob
import com.ads.control.applovin.AppLovin
import com.ads.control.billing.AppPurchase
import com.ads.control.funtion.AdCallback
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.zeugmasolutions.localehelper.Locales
import io.dailyweather.weather.forecast.App
import io.dailyweather.weather.forecast.R
import java.util.Locale

object Common {
    @JvmStatic
    fun loadAdInterstial(context: Context) {
        // A recorded purchase skips loading, so App.mInterstitialAd keeps whatever value it
        // already had.
        if (AppPurchase.getInstance().isPurchased(context)) {
            return
        }
        Admob.getInstance().getInterstitialAds(
            context,
            context.getString(R.string.interstitial_ad_unit_id),
            object : AdCallback() {
                // This runs after the ad network finishes loading, so App.mInterstitialAd is not
                // set yet when loadAdInterstial returns.
                override fun onInterstitialLoad(interstitialAd: InterstitialAd?) {
                    super.onInterstitialLoad(interstitialAd)
                    App.mInterstitialAd = interstitialAd!!
                }
            })
    }
    @JvmStatic
    fun loadAdsinterstitialApplovin(context: Context) {
            Log.e("AppLovin","loadAdsinterstitialApplovin")
            // There is no purchase check on this path, and every call replaces
            // App.interstitialAdApplovin with the newly returned ad.
            App.interstitialAdApplovin =
                AppLovin.getInstance().getInterstitialAds(context, context.getString(R.string.applovin_int))
    }
    /**
     * Reports whether the active network offers Wi-Fi, cellular or Ethernet transport.
     */
    fun isInternetConnected(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        var isConnected = true

        // Below API 23 this block is skipped and isConnected keeps its initial true, so those
        // devices always report connected.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // With no active network, or no capabilities for it, the method returns false at once.
            val networkCapabilities = manager.activeNetwork ?: return false
            val actNw = manager.getNetworkCapabilities(networkCapabilities) ?: return false
            // A network carrying none of these three transports, for example Bluetooth only, gives
            // false.
            isConnected = when {
                actNw.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> true
                actNw.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> true
                actNw.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> true
                else -> false
            }
        }
        return isConnected
    }

    /**
     * Builds a title-less dialog from no_internet_pop_up and shows it, and both of its buttons
     * only dismiss it.
     */
    fun popUpNoInternet(context: Context) {
        val dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.no_internet_pop_up)
        // If the dialog has no window, the method returns before anything is shown.
        val w = dialog.window ?: return
        w.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        // The transparent background lets the layout's own shape show, while the window spans the
        // full width and sits centred.
        w.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        w.attributes = w.attributes.apply {
            gravity = Gravity.CENTER
        }

        val btnCancel = w.findViewById<ImageView>(R.id.iv_cancel)
        val btnOpenWifiSettings = w.findViewById<Button>(R.id.btn_turn_on_internet)
        // Despite its id, this button only closes the dialog.
        btnOpenWifiSettings.setOnClickListener {
            dialog.dismiss()
        }
        btnCancel.setOnClickListener {
            dialog.dismiss()
        }
        // Back presses and outside touches cannot close the dialog, so the two buttons are the
        // only way out.
        dialog.setCancelable(false)
        dialog.show()
    }

    /**
     * Uses NetworkInfo from the application context and returns true only when the network is both
     * available and connected. Any exception is logged and the result stays false.
     */
    fun isConnected(context: Context): Boolean {
        var connectedStatus = false
        try {
            val cm = context.applicationContext
                .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val info = cm.activeNetworkInfo
            if (info != null && info.isAvailable && info.isConnected) {
                connectedStatus = true
            }
        } catch (ex: Exception) {
            Log.e("Connectivity Exception", ex.message!!)
        }
        return connectedStatus
    }


    @JvmStatic
    fun convertLanguage(language: String): Locale? {
        return when (language) {
            "English" -> {
                Locales.English
            }
            "\u0420\u0443\u0441\u0441\u043a\u0438\u0439" -> { //Russian
                Locales.Russian
            }
            "\u65e5\u672c" -> { // Japanese
                Locales.Japanese
            }
            "\u0939\u093f\u0928\u094d\u0926\u0940" -> { //Hindi
                Locales.Hindi
            }
            "T\u00fcrk\u00e7e" -> {  //Turkish
                Locales.Turkish
            }
            "Deutsch" -> {   // German
                Locales.German
            }
            "\u0e44\u0e17\u0e22" ->  {  // Thai
                Locales.Thai
            }
            "\ud55c\uad6d\uc778" ->  {  //  Korean
                Locales.Korean
            }
            "Ti\u1ebfng vi\u1ec7t" ->  {   // Vietnamese
                Locales.Vietnamese
            }
            "Fran\u00e7ais" -> {    // french
                Locales.French
            }
            "Portugu\u00eas" -> {    //Portuguese
                Locales.Portuguese
            }
            "Bahasa Indo" -> {    // Indonesian
                Locales.Indonesian
            }
            "Italiano" ->    {   // Italian
                Locales.Italian
            }
            "\u05E2\u05B4\u05D1\u05E8\u05B4\u05D9\u05EA" -> { // Hebrew
                Locales.Hebrew
            }

            else -> Locales.English
        }
    }

}
