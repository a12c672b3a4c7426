/*
 * Lets the user search cities by name, list the matches and pick one, which is saved to the local
 * database and returned to the caller as the activity result. On creation it first tries to show
 * an interstitial ad, preferring a ready AppLovin ad and falling back to AdMob. It then locks the
 * screen to portrait and wires the close button, the list adapter and the keyboard search action.
 * A search refills the list shared with the adapter; tapping a row child hides the keyboard, shows
 * a wait dialog, stores the city and finishes with RESULT_OK. Search subscriptions are gathered so
 * onDestroy can cancel them together.
 */
package io.dailyweather.weather.forecast.view.activity

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ads.control.admob.Admob
import com.ads.control.applovin.AppLovin
import com.ads.control.funtion.AdCallback
import com.wang.avi.AVLoadingIndicatorView
import com.zeugmasolutions.localehelper.LocaleAwareCompatActivity

import io.dailyweather.weather.forecast.App
import io.dailyweather.weather.forecast.R
import io.dailyweather.weather.forecast.core.City
import io.dailyweather.weather.forecast.core.searchByNameWeatherChanelApi
import io.dailyweather.weather.forecast.helper.DatabaseHelper
import io.dailyweather.weather.forecast.utils.Common
import io.dailyweather.weather.forecast.view.adapter.CityAdapter
import io.dailyweather.weather.forecast.view.fragment.MenuFragment
import io.dailyweather.weather.forecast.view.widget.ImageViewSquareByHeight

import rx.subscriptions.CompositeSubscription

class AddCityActivity : LocaleAwareCompatActivity() {
    private val TAG = "AddCityActivity"
    private lateinit var mAdapter : CityAdapter
    /**
     * Backing list shared with mAdapter: searches change it in place and then notify the adapter,
     * so this same instance must be kept for row positions to match.
     */
    private val mLocationList = ArrayList<io.dailyweather.weather.forecast.core.City>()
    private var mDialog : ProgressDialog? = null
    /**
     * Collects every search subscription so onDestroy can unsubscribe them at once and no result
     * arrives after teardown.
     */
    private  val  subscriptions = CompositeSubscription()
    private  var  isShowAd = false
    private var isLoadGoogleApi = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_city)

        // Start loading each network's interstitial when its App-wide slot is empty.
        if (App.mInterstitialAd == null) {
            Common.loadAdInterstial(this)
        }

        if (App.interstitialAdApplovin==null) {
            Common.loadAdsinterstitialApplovin(this)
        }


        // A ready AppLovin ad is shown first; otherwise a new AppLovin load is started and the
        // cached AdMob interstitial is force-shown instead.
        if (App.interstitialAdApplovin != null) {
            if (App.interstitialAdApplovin!!.isReady) {
                Log.e("AppLovin", "showAdsInterstitiaAd applovin")
                AppLovin.getInstance().forceShowInterstitial(
                    this,
                    App.interstitialAdApplovin,
                    object : AdCallback() {

                        // Load the next AppLovin ad once this one closes.
                        override fun onAdClosed() {
                            Common.loadAdsinterstitialApplovin(this@AddCityActivity)
                        }

                        override fun onAdClicked() {
                            super.onAdClicked()
                        }
                    },
                    false
                )
            } else {
                Common.loadAdsinterstitialApplovin(this)
                Admob.getInstance().forceShowInterstitial(
                    this,
                    App.mInterstitialAd,
                    object : AdCallback() {
                        // Load the next AdMob ad once this one closes.
                        override fun onAdClosed() {
                            Common.loadAdInterstial(this@AddCityActivity)

                        }

                        override fun onNextAction() {
                        }
                    }
                )
            }
        } else {
            // No AppLovin ad is cached at all, so AdMob is used directly.
            Common.loadAdsinterstitialApplovin(this)
            Admob.getInstance().forceShowInterstitial(
                this,
                App.mInterstitialAd,
                object : AdCallback() {
                    override fun onAdClosed() {
                        Common.loadAdInterstial(this@AddCityActivity)

                    }
                    override fun onNextAction() {}
                }
            )
        }


        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        onClickListener()
        initAdapter()
        findViewById<EditText>(R.id.edtCity).setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                var handled = false
                // Only the keyboard Search action runs a query; returning false for other actions
                // leaves them to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchCityByWeatherChanelApi(v!!.text.toString())
                    handled = true
                }
                return handled
            }
        })

    }

    /**
     * Shows the loading indicator and hides it again 15000 ms later, whatever the state of any
     * search.
     */
    fun showProgressBar(){
        findViewById<AVLoadingIndicatorView>(R.id.progressBar).smoothToShow()
        Handler().postDelayed({
            findViewById<AVLoadingIndicatorView>(R.id.progressBar).smoothToHide()
        },15000)
    }

    private fun initAdapter(){

        // One dialog is built here and reused for every pick; touching outside it does not dismiss
        // it.
        mDialog = ProgressDialog(this)
        mDialog?.setMessage(getString(R.string.please_wait))
        mDialog?.setCanceledOnTouchOutside(false)
        mAdapter = io.dailyweather.weather.forecast.view.adapter.CityAdapter(mLocationList)
        findViewById<RecyclerView>(R.id.rvCity).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rvCity).adapter = mAdapter
        // position indexes mLocationList directly, which holds because the adapter was built on
        // that same list.
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            imm?.hideSoftInputFromWindow(findViewById<EditText>(R.id.edtCity).windowToken, 0)
            // Showing a dialog while the activity is finishing can fail, so the dialog is skipped
            // then.
            if (!isFinishing){
                mDialog?.show()
            }
            val city:City =  mLocationList[position]
            addCityToDatabase(city)
            App.analytics.logEvent("addCityToDatabase", Bundle())
        }

    }
    /**
     * The insert runs on the calling thread and completes before the result is set and the
     * activity finishes.
     */
    private fun addCityToDatabase(city: City){
        Log.e(TAG, "city : $city")
        DatabaseHelper.getInstance(this).insertCity(city, false)
        openWeatherCity(city.key)
    }

    /**
     * On success the list is cleared, refilled with the new matches and made visible; on error
     * only the stack trace is printed and earlier results stay.
     */
    private fun searchCityByWeatherChanelApi(keyword: String){
        val subscription =  searchByNameWeatherChanelApi(
            "YOUR_WEATHER_API_KEY",
            keyword = keyword,
            onNext = { cityList ->
                mLocationList.clear()
                mLocationList.addAll(cityList)
                findViewById<RecyclerView>(R.id.rvCity).visibility = View.VISIBLE
                mAdapter.notifyDataSetChanged()
            },
            onError = { error ->
                error.printStackTrace()
            })
        subscriptions.add(subscription)
    }

    /**
     * Sends the key back under MenuFragment.EXTRA_CITY_KEY with RESULT_OK; a null key is passed
     * through unchanged.
     */
    private fun openWeatherCity(cityKey: String?){
        val intent = Intent()
        intent.putExtra(MenuFragment.EXTRA_CITY_KEY,cityKey)
        setResult(RESULT_OK,intent)
        finish()
    }
    private fun onClickListener() {
        findViewById<ImageViewSquareByHeight>(R.id.imgClose).setOnClickListener {
            onBackPressed()
        }
    }

    /**
     * mDialog is created in initAdapter during onCreate; a dialog still showing is cancelled
     * before the activity goes away.
     */
    override fun onDestroy() {
        subscriptions.unsubscribe()
        if (mDialog!!.isShowing){
            mDialog!!.cancel()
        }
        super.onDestroy()
    }
}
