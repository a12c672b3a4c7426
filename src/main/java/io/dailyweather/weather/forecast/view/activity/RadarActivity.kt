/*
 * Shows a web-based weather map layer centred on a position passed in the launching intent, and
 * lets the user switch layers from a slide-in menu. When the device is online, onCreate configures
 * the WebView, wires the layer menu and the overlay, then loads the current mode through
 * loadUrlByMode. When it is offline, a failure view appears after one second, and the retry button
 * later repeats the same setup. The WebViewClient callbacks toggle the loading view, menu and
 * overlay around every page load, and isFirst separates the first finished page from later ones.
 */
package io.dailyweather.weather.forecast.view.activity

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.view.animation.AnimationUtils
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import com.ads.control.applovin.AppLovin
import com.zeugmasolutions.localehelper.LocaleAwareCompatActivity

import io.dailyweather.weather.forecast.R
import io.dailyweather.weather.forecast.core.GeoPosition
import io.dailyweather.weather.forecast.utils.NetworkStatusUtils
import io.dailyweather.weather.forecast.utils.UnitPressure
import io.dailyweather.weather.forecast.utils.UnitSpeed
import io.dailyweather.weather.forecast.view.activity.UnitTemperature
import io.dailyweather.weather.forecast.utils.getUnitTempt
import io.dailyweather.weather.forecast.utils.unitPressure
import io.dailyweather.weather.forecast.utils.unitSpeed

import kotlinx.android.synthetic.main.activity_radar.*

class RadarActivity : LocaleAwareCompatActivity() {

    // Layer key used to build the URL. It starts as "temperature", is reassigned by the
    // radio-group listener, and keeps its value across retries.
    private var mode: String = "temperature"
    // True until the first onPageFinished call. It decides whether the menu stays expanded after a
    // load or collapses to the left_menu toggle.
    private var isFirst = true
    // Set once in onCreate from the intent extra. loadUrlByMode dereferences it with !!, so it
    // must be set before any load.
    private var geoPosition: GeoPosition? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_radar)

        AppLovin.getInstance().loadBanner(this, getString(R.string.applovin_ba))
        // launch() supplies this extra. If the extra is missing, the cast to the non-null
        // GeoPosition type throws.
        geoPosition = intent.getSerializableExtra(EXTRA_GEO) as GeoPosition
        // The loading view stays up and the menu stays hidden until onPageFinished reveals them.
        loading_view.visibility = View.VISIBLE
        menu_container.visibility = View.GONE
        btnBack.setOnClickListener {
            onBackPressed()
        }

        // Connectivity is checked only here, on layer switches and on retry. A change in network
        // state at any other time is not noticed.
        val isConnected = NetworkStatusUtils.isNetworkAvaiable(this)

        if (isConnected) {
            Handler(Looper.getMainLooper()).postDelayed({ view_fail.visibility = View.GONE }, 1000)
            initWebview()
            addListenerOnRadioButton()

            // A tap on the overlay while the menu is open collapses the menu and brings back the
            // left_menu toggle. It also hides the overlay itself so that later taps reach the map.
            touch_overlay.setOnClickListener {
                if (menu_container.visibility == View.VISIBLE) {
                    menu_container.visibility = View.GONE
                    left_menu.visibility = View.VISIBLE
                    val anim = AnimationUtils.loadAnimation(this, R.anim.slide_out_left)
                    menu_container.startAnimation(anim)
                    touch_overlay.visibility = View.GONE
                }
            }
            // This is the reverse of the overlay handler: it expands the menu with a slide-in and
            // shows the overlay so that a tap outside the menu can close it.
            left_menu.setOnClickListener {
                if (menu_container.visibility == View.GONE) {
                    menu_container.visibility = View.VISIBLE
                    left_menu.visibility = View.GONE
                    val anim = AnimationUtils.loadAnimation(this, R.anim.slide_in_right)
                    menu_container.startAnimation(anim)
                    touch_overlay.visibility = View.VISIBLE
                }
            }
            loadUrlByMode(mode)
        } else {
            Handler(Looper.getMainLooper()).postDelayed({ view_fail.visibility = View.VISIBLE }, 1000)
        }

        // Retry waits one second and then checks the network again. On success it repeats the
        // connected branch, so each set… call replaces the listener installed before, and the page
        // reloads with whatever mode was last chosen.
        bntRetry.setOnClickListener {
            loading_view.visibility = View.VISIBLE
            Handler(Looper.getMainLooper()).postDelayed({
                if (NetworkStatusUtils.isNetworkAvaiable(this)) {
                    view_fail.visibility = View.GONE
                    initWebview()
                    addListenerOnRadioButton()

                    touch_overlay.setOnClickListener {
                        if (menu_container.visibility == View.VISIBLE) {
                            menu_container.visibility = View.GONE
                            left_menu.visibility = View.VISIBLE
                            val anim = AnimationUtils.loadAnimation(this, R.anim.slide_out_left)
                            menu_container.startAnimation(anim)
                            touch_overlay.visibility = View.GONE
                        }
                    }
                    left_menu.setOnClickListener {
                        if (menu_container.visibility == View.GONE) {
                            menu_container.visibility = View.VISIBLE
                            left_menu.visibility = View.GONE
                            val anim = AnimationUtils.loadAnimation(this, R.anim.slide_in_right)
                            menu_container.startAnimation(anim)
                            touch_overlay.visibility = View.VISIBLE
                        }
                    }
                    loadUrlByMode(mode)
                } else {
                    view_fail.visibility = View.VISIBLE
                }
            }, 1000)
        }
    }

    // Must run before loadUrl, because onPageFinished injects JavaScript, which needs JavaScript
    // enabled. It also turns on DOM storage, puts the database in a private app directory, and
    // disables zoom and geolocation.
    private fun initWebview() {

        val webSettings = webview.settings
        webSettings.setDatabaseEnabled(true)
        webSettings.domStorageEnabled = true
        webSettings.javaScriptEnabled = true
        webSettings.javaScriptEnabled = true

        webSettings.javaScriptCanOpenWindowsAutomatically = true
        webSettings.domStorageEnabled = true
        webSettings.cacheMode = WebSettings.LOAD_DEFAULT
        webSettings.allowFileAccess = true
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH)
        webSettings.databaseEnabled = true
        val databasePath = this.getDir("database", Context.MODE_PRIVATE).path
        webSettings.databasePath = databasePath

        webSettings.setGeolocationEnabled(false)
        webSettings.setGeolocationDatabasePath(databasePath)

        webSettings.builtInZoomControls = false
        webSettings.setSupportZoom(false)
        webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
        webSettings.useWideViewPort = true
        webSettings.loadWithOverviewMode = true

        webSettings.userAgentString = "Mozilla/5.0 (Linux; <Android Version>; <Build Tag etc.>) AppleWebKit/<WebKit Rev> (KHTML, like Gecko) Chrome/<Chrome Rev> Mobile Safari/<WebKit Rev>"

        webview.setWebViewClient(object : WebViewClient() {
            // Links to windy.com are swallowed instead of being opened
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                return if (url!!.contains("www.windy.com")) {
                    true
                } else super.shouldOverrideUrlLoading(view, url)
            }

            // Both branches hide the loading view, show the page and inject the script that hides
            // the page's controls. Only the first finished load leaves the menu open with the
            // overlay active; later loads collapse the menu and show the left_menu toggle.
            override fun onPageFinished(view: WebView?, url: String?) {
                if (isFirst) {
                    loading_view.visibility = View.GONE
                    webview.visibility = View.VISIBLE
                    touch_overlay.visibility = View.VISIBLE

                    menu_container.visibility = View.VISIBLE
                    // Hide the page's own controls and zoom buttons
                    webview.loadUrl("javascript:function css(){  document.querySelectorAll('#controls')[0].style.display = 'none'; document.querySelectorAll('.ol-zoom')[0].style.display = 'none';} css();")

                    // Cleared so that every later load, including layer switches, takes the else
                    // branch.
                    isFirst = false
                } else {
                    loading_view.visibility = View.GONE
                    webview.visibility = View.VISIBLE
                    touch_overlay.visibility = View.GONE
                    menu_container.visibility = View.GONE
                    left_menu.visibility = View.VISIBLE

                    // Each load brings a fresh page, so the hiding script runs again after every
                    // finished load.
                    webview.loadUrl("javascript:function css(){  document.querySelectorAll('#controls')[0].style.display = 'none'; document.querySelectorAll('.ol-zoom')[0].style.display = 'none';} css();")
                }
            }

            // Hides the page and every menu control while a page loads, so no layer can be picked
            // mid-load. onPageFinished brings them back.
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                webview.visibility = View.INVISIBLE
                loading_view.visibility = View.VISIBLE
                left_menu.visibility = View.GONE
                menu_container.visibility = View.GONE
                super.onPageStarted(view, url, favicon)
            }
        })
    }

    private fun addListenerOnRadioButton() {
        // Maps each radio id to a layer key. An id outside this list leaves mode unchanged, and
        // the previous layer is reloaded.
        rg_menu.setOnCheckedChangeListener { group, checkId ->
            loading_view.visibility = View.VISIBLE
            when (checkId) {
                R.id.item_radar -> {
                    mode = "radar"
                }
                R.id.item_currents -> {
                    mode = "dew_point"
                }
                R.id.item_temp -> {
                    mode = "temperature"
                }
                R.id.item_cloud_cover -> {
                    mode = "cloud_cover"
                }
                R.id.item_rain -> {
                    mode = "precipitation_rate"
                }
                R.id.item_pressure -> {
                    mode = "sea_level_pressure"
                }
                R.id.item_wind_gust -> {
                    mode = "wind_gust"
                }
                R.id.item_wind_speed -> {
                    mode = "wind_speed"
                }
                R.id.item_uv -> {
                    mode = "uv_index"
                }
                R.id.item_feels -> {
                    mode = "apparent_temperature"
                }
                R.id.item_waves -> {
                    mode = "ozone"
                }
            }
            // When the device is offline, the new mode is still stored, so a later retry loads the
            // newly chosen layer.
            val connected = NetworkStatusUtils.isNetworkAvaiable(this)
            if (connected) {
                view_fail.visibility = View.GONE
                loadUrlByMode(mode)
            } else {
                view_fail.visibility = View.VISIBLE
            }
        }
    }

    // Builds the base followed by "@mode,lat,lon,7", then adds a query string only when the layer
    // has a unit. For example, mode wind_speed, latitude 10.5, longitude 20.25 and MPH give
    // "@wind_speed,10.5,20.25,7?embed=true&defaultField=wind_speed&defaultUnits=_mph". A layer
    // such as "radar" gets no query string at all.
    fun loadUrlByMode(mode: String) {
        val sb = StringBuilder("https://maps.darksky.net/")
        sb.append("@").apply {
            append(mode)
        }
        sb.append(",").apply {
            append(geoPosition!!.latitude)
        }
        sb.append(",").apply {
            append(geoPosition!!.longitude)
        }
        sb.append(",").apply {
            append(7)
        }
        // Unit suffix for the selected layer; null when the layer has none
        var units: String? = null
        when (mode) {
            "temperature", "dew_point", "apparent_temperature" -> {
                // A temperature unit other than C or F leaves units null, so no query string is
                // added.
                if (getUnitTempt(this) == UnitTemperature.C) {
                    units = "_c"
                } else if (getUnitTempt(this) == UnitTemperature.F) {
                    units = "_f"
                }
            }
            "wind_gust", "wind_speed" -> {
                if (unitSpeed == UnitSpeed.KMH) {
                    units = "_kmph"
                } else if (unitSpeed == UnitSpeed.MPH) {
                    units = "_mph"
                } else if (unitSpeed == UnitSpeed.MS) {
                    units = "_mps"
                }
            }
            "sea_level_pressure" -> {
                // Every pressure unit except INHG maps to "_hpa", so this layer always gets a
                // unit.
                if (unitPressure == UnitPressure.INHG) {
                    units = "_inhg"
                } else units = "_hpa"
            }
        }

        // TextUtils.isEmpty treats null as empty, so the embed and default parameters are sent
        // only together with a unit.
        if (!TextUtils.isEmpty(units)) {
            sb.append("?")
            sb.append("embed=")
                .apply { append(true) }
                .append("&")
                .append("defaultField=")
                .append(mode)
                .append("&")
                .append("defaultUnits=")
                .append(units)
        }

        webview.loadUrl(sb.toString())
    }

    // launch() is the entry point. It stores the GeoPosition as a serializable extra under
    // EXTRA_GEO, and onCreate reads that extra back.
    companion object {

        const val EXTRA_GEO = "geo"
        fun launch(context: Context, geoPosition: GeoPosition) {
            val intent = Intent(context, RadarActivity::class.java)
            intent.putExtra(EXTRA_GEO, geoPosition)
            context.startActivity(intent)
        }
    }
}
