package io.dailyweather.weather.forecast

import android.app.Application
import android.content.Context
import androidx.work.Configuration
import androidx.work.WorkManager
import com.applovin.mediation.ads.MaxInterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.firebase.analytics.FirebaseAnalytics
import com.orhanobut.hawk.Hawk

/**
 * The application: sets up the settings store (Hawk), the key-value store, analytics and the
 * app-open ad manager, and holds the interstitial ads shared by the screens. WorkManager starts
 * with the app (as a merged manifest's initializer would), from the configuration given here.
 */
class App : Application(), Configuration.Provider {

    var appOpenManager: ApplovinAppOpenManager? = null

    override fun onCreate() {
        super.onCreate()
        instance = this
        appContext = applicationContext
        Hawk.init(this).build()
        dataStore = DataStore(this)
        analytics = FirebaseAnalytics.getInstance(this)
        appOpenManager = ApplovinAppOpenManager()
        WorkManager.getInstance(this)
    }

    override fun getWorkManagerConfiguration(): Configuration = Configuration.Builder().build()

    companion object {
        private var instance: App? = null
        lateinit var appContext: Context
        lateinit var dataStore: DataStore
        lateinit var analytics: FirebaseAnalytics

        var mInterstitialAd: InterstitialAd? = null
        var interstitialAd: InterstitialAd? = null
        var interstitialAdApplovin: MaxInterstitialAd? = null

        /** Set once an extra interstitial has been shown in this session. */
        var isShowSession = false

        private var openAppFromNoti = false

        fun getInstance(): App? = instance

        fun is_open_app_from_noti(): Boolean = openAppFromNoti

        fun set_open_app_from_noti(value: Boolean) {
            openAppFromNoti = value
        }
    }
}

/**
 * Small values the app keeps between runs (open counts, the daily notification time, the
 * first-run flag), in their own SharedPreferences file.
 */
class DataStore(context: Context) {
    private val prefs = context.getSharedPreferences("data_store", Context.MODE_PRIVATE)

    fun putInt(key: String, value: Int) = prefs.edit().putInt(key, value).apply()

    fun getInt(key: String, defValue: Int): Int = prefs.getInt(key, defValue)

    fun putString(key: String, value: String?) = prefs.edit().putString(key, value).apply()

    fun getString(key: String, defValue: String?): String? = prefs.getString(key, defValue)

    fun decodeBool(key: String, defValue: Boolean): Boolean = prefs.getBoolean(key, defValue)

    fun encode(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()
}
