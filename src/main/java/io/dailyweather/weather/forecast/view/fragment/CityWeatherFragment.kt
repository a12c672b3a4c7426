/*
 * Renders one city's weather page from the database. onViewCreated wires the card taps and calls
 * showCity, which binds whatever DatabaseHelper already holds and then starts four network loads.
 * Each successful load writes conditions, hours or days into the database and calls bind, so the
 * views are redrawn from stored rows rather than from the response. Air quality is the exception:
 * it is kept only in the aqi field. Every card tap goes through showAd, whose callbacks receive
 * the page's current lists. Load subscriptions live until onDestroy, while the EventBus
 * registration lasts only from onViewCreated to onDestroyView.
 */
package io.dailyweather.weather.forecast.view.fragment

import android.content.Context
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.ads.control.admob.Admob
import com.ads.control.applovin.AppLovin
import com.ads.control.funtion.AdCallback
import com.google.gson.Gson
import com.google.gson.JsonObject

import io.dailyweather.weather.forecast.App
import io.dailyweather.weather.forecast.R
import io.dailyweather.weather.forecast.core.Aqi
import io.dailyweather.weather.forecast.core.City
import io.dailyweather.weather.forecast.core.EventsBus
import io.dailyweather.weather.forecast.core.DayForecast
import io.dailyweather.weather.forecast.core.HourForecast
import io.dailyweather.weather.forecast.core.Pollutant
import io.dailyweather.weather.forecast.ext.screenWidth
import io.dailyweather.weather.forecast.helper.DatabaseHelper
import io.dailyweather.weather.forecast.icon.getIconMain
import io.dailyweather.weather.forecast.utils.apiSource
import io.dailyweather.weather.forecast.utils.convertTempt
import io.dailyweather.weather.forecast.utils.convertValueForDistance
import io.dailyweather.weather.forecast.utils.convertValueForPressure
import io.dailyweather.weather.forecast.utils.getLoadDialogAlert
import io.dailyweather.weather.forecast.utils.getUnitDistance
import io.dailyweather.weather.forecast.utils.getUnitPressure
import io.dailyweather.weather.forecast.utils.setLoadDialogAlert
import io.dailyweather.weather.forecast.view.adapter.ForecastAdapter
import io.dailyweather.weather.forecast.view.adapter.ForecastDayHomeAdapter
import io.dailyweather.weather.forecast.view.base.BaseFragment
import io.dailyweather.weather.forecast.view.callback.RefreshListener
import io.dailyweather.weather.forecast.view.widget.Time
import io.dailyweather.weather.forecast.view.work.workutil.displayAlertDialog
import io.dailyweather.weather.forecast.view.work.workutil.requestAlertApi

import kotlinx.android.synthetic.main.fragment_city_weather.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

import java.util.Calendar
import java.util.TimeZone

import rx.Subscription
import rx.subscriptions.CompositeSubscription

/**
 * One city's page of Home's pager: it shows what the database holds for the city at once, then
 * loads fresh conditions, hours and days from the weather service, stores them and shows them again.
 */
open class CityWeatherFragment : BaseFragment(), RefreshListener {

    /** The host opens the drawer when the page's menu button is tapped. */
    interface OpenMenuCallBack {
        fun onOpenMenu()
    }

    /**
     * Set in onCreate by the open initCityFromExtras, which a subclass may override and leave
     * unset. So showCity, onRefresh and showAd check isInitialized first, while load and bind
     * assume the city is set.
     */
    lateinit var city: City
    /**
     * Assigned in onAttach; db reads it lazily, so neither may be used before the fragment is
     * attached.
     */
    lateinit var mContext: Context
    val db: DatabaseHelper by lazy { DatabaseHelper.getInstance(mContext) }
    /**
     * False here, so load requests weather alerts only when a subclass returns true.
     */
    open val isCurrentCity: Boolean
        get() = false

    /**
     * Holds every load's Subscription and is released only in onDestroy, so results can still
     * arrive after the view is gone; bind's view check covers that case.
     */
    private val subscriptions = CompositeSubscription()
    /**
     * Replaced by a new list on each bind. A callback built at tap time keeps the list it was
     * given, even if a later bind swaps the field.
     */
    private var hours = ArrayList<HourForecast>()
    private var days = ArrayList<DayForecast>()
    /**
     * Kept only in memory and null until the first air-quality response, so the AQI card does
     * nothing before that.
     */
    private var aqi: Aqi? = null

    override fun getLayoutResId(): Int = R.layout.fragment_city_weather

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reading the city here, before the view exists, lets onViewCreated's showCity find it.
        initCityFromExtras()
    }

    open fun initCityFromExtras() {
        // Throws when the arguments carry no city; newInstance always puts one under EXTRA_CITY.
        city = requireArguments().getParcelable(EXTRA_CITY)!!
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The host activity must implement OpenMenuCallBack, or the cast throws
        // ClassCastException.
        btnMenu.setOnClickListener {
            (requireActivity() as OpenMenuCallBack).onOpenMenu()
        }
        btnRefresh.setOnClickListener {
            onRefresh()
        }
        scrollView.setOnScrollChanged(ToolbarBackgroundListener(screenWidth(mContext), this))
        rvHours.layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
        rvDays.layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
        // The callbacks are built when the tap happens, so they get the hours or days that the
        // latest bind produced.
        tvHourly.setOnClickListener {
            showAd(HourlyApplovinAdCallback(this, hours), HourlyAdCallback(this, hours))
        }
        btnMoreHours.setOnClickListener {
            showAd(MoreHoursApplovinCallback(this, hours), MoreHoursInterstitialCallback(this, hours))
        }
        tvTemperature.setOnClickListener {
            showAd(TemperatureApplovinCallback(this, hours), TemperatureInterstitialCallback(this, hours))
        }
        tvNextDays.setOnClickListener {
            showAd(ForecastDaysApplovinAdCallback(this, days), ForecastDaysAdCallback(this, days))
        }
        btnWeek.setOnClickListener {
            showAd(WeekButtonApplovinAdCallback(this, days), WeekButtonAdCallback(this, days))
        }
        tvAqi.setOnClickListener {
            // A tap before any air-quality response is ignored.
            aqi?.let {
                showAd(AqiApplovinAdCallback(this, it), AqiAdCallback(this, it))
            }
        }
        tvRadar.setOnClickListener {
            showAd(RadarApplovinAdCallback(this), RadarAdCallback(this))
        }
        // The cached weather is shown before the page subscribes to unit-change events.
        showCity()
        EventBus.getDefault().register(this)
    }

    override fun onDestroyView() {
        // Unregistering here matches the registration in onViewCreated, so events never reach a
        // page without views.
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    /** The units screen announces each change: the page shows its readings again in the new units. */
    @Subscribe
    fun onEvent(event: EventsBus) {
        // Every other event is ignored. A unit change only rereads the database and starts no
        // network request.
        if (event == EventsBus.CHANGE_SETTING_UNIT_TEMPERATURE || event == EventsBus.CHANGE_SETTING_UNIT_DISTANCE ||
            event == EventsBus.CHANE_SETTING_UNIT_WIND_SPEED || event == EventsBus.CHANGE_SETTING_UNIT_PRESSURE) bind()
    }

    /** Shows the cached weather of [city] and loads it anew; a page without a city yet waits. */
    fun showCity() {
        // Does nothing when the city or the view is missing; onViewCreated calls this again once
        // both exist.
        if (!::city.isInitialized || view == null) return
        bind()
        load()
    }

    override fun onRefresh() {
        // No view check is needed, because each load callback goes through bind, which returns
        // when the view is gone.
        if (::city.isInitialized) load()
    }

    /**
     * Starts four independent requests whose results may arrive in any order; each one redraws the
     * whole page. A null result or an error leaves the cached data on screen and only prints the
     * stack trace.
     */
    private fun load() {
        val key = city.key
        // Throws NullPointerException for a city without a geoPosition.
        val lat = city.geoPosition!!.latitude
        val lon = city.geoPosition!!.longitude
        addSubscription(
                apiSource.loader.loadCurrentWeather(lat, lon,
                        { current ->
                            current?.let {
                                // The insert comes first because bind reads from the database, not
                                // from this response.
                                db.insertCurrentConditions(key, it)
                                bind()
                            }
                        },
                        { it?.printStackTrace() }
                )
        )
        addSubscription(
                apiSource.loader.loadWeatherHours(lat, lon,
                        { loaded ->
                            loaded?.let {
                                db.insertForecastHours(key, it)
                                bind()
                            }
                        },
                        { it?.printStackTrace() }
                )
        )
        addSubscription(
                apiSource.loader.loadWeatherDays(lat, lon,
                        { loaded ->
                            loaded?.let {
                                db.insertForecastDays(key, it)
                                bind()
                            }
                        },
                        { it?.printStackTrace() }
                )
        )
        // If either nested object is missing, aqi keeps its earlier value and nothing is redrawn.
        addSubscription(
                apiSource.loader.loadAqi(lat, lon,
                        { answer ->
                            answer?.getAsJsonObject("v3-wx-globalAirQuality")
                                    ?.getAsJsonObject("globalairquality")
                                    ?.let {
                                        aqi = toAqi(it)
                                        bind()
                                    }
                        },
                        { it?.printStackTrace() }
                )
        )
        doAsync(task = NotifyTextAsyncAction(city, this, db.getRainAlert(key)))
        // the alert popup tells of the current city's alerts, once for each new one
        if (isCurrentCity) {
            doAsync {
                // Runs on a background thread. A non-empty list that differs from the stored one
                // is saved, and the dialog flag is set to 1.
                val alerts = requestAlertApi(lat, lon)
                if (alerts.isNotEmpty() && alerts != db.getAlert(key)) {
                    db.insertAlert(key, alerts)
                    setLoadDialogAlert(mContext, 1)
                }
                uiThread {
                    // Tests the stored flag, not this load's comparison, so the dialog appears
                    // whenever the flag holds 1 and the activity is still there.
                    if (getLoadDialogAlert(mContext) == 1) {
                        activity?.let { displayAlertDialog(it) }
                    }
                }
            }
        }
    }

    /**
     * Expects "messages" to contain "Sensitive Group" and "General", and decodes the "pollutants"
     * array through Gson into Pollutant objects. For example, {"airQualityIndex":42,…} produces
     * Aqi(42, source, sensitive text, sensitive title, general text, pollutants).
     */
    private fun toAqi(j: JsonObject): Aqi {
        val messages = j.getAsJsonObject("messages")
        val sensitiveGroup = messages.getAsJsonObject("Sensitive Group")
        val general = messages.getAsJsonObject("General")
        return Aqi(
                j["airQualityIndex"].asInt,
                j["source"].asString,
                sensitiveGroup["text"].asString,
                sensitiveGroup["title"].asString,
                general["text"].asString,
                Gson().fromJson(j["pollutants"], Array<Pollutant>::class.java).toList()
        )
    }

    /** A card tap: an interstitial through AppLovin when its ad is ready, else AdMob; the callback that moves on opens the screen. */
    private fun showAd(applovinCallback: AdCallback, admobCallback: AdCallback) {
        // A tap before the city is known does nothing.
        if (!::city.isInitialized) return
        val ad = App.interstitialAdApplovin
        // Comparing with true also covers a null AppLovin ad, which falls through to AdMob.
        if (ad?.isReady == true) {
            AppLovin.getInstance().forceShowInterstitial(requireActivity(), ad, applovinCallback, false)
        } else {
            Admob.getInstance().forceShowInterstitial(requireActivity(), App.mInterstitialAd, admobCallback)
        }
    }

    private fun bind() {
        // Load callbacks can arrive after onDestroyView, so without this check the synthetic view
        // lookups would hit a destroyed view.
        if (view == null) return
        toolbar.title = city.localizedName
        // Without stored conditions, the text views keep their earlier or layout values.
        db.getCurrentForecastByCity(city.key)?.let {
            // Temperature is converted from the imperial reading, while pressure and visibility
            // start from metric values.
            tvTemperature.text = convertTempt(mContext, it.temperature.imperial.value)
            tvWeatherText.text = it.weatherText
            tvPressure.text = getString(R.string.pressure_value,
                "%.2f".format(convertValueForPressure(it.pressure.metric.value)), getUnitPressure())
            tvVisibility.text = getString(R.string.visibility_value,
                convertValueForDistance(it.visibility.metric.value), getUnitDistance().name.lowercase())
            imgWeather.setImageResource(getIconMain(it.weatherIcon))
        }
        hours = ArrayList(db.getForecastHours(city.key))
        rvHours.adapter = ForecastAdapter(hours).apply { init(mContext) }
        // At most seven days are shown; ten stored days appear as the first seven.
        days = ArrayList(db.getForecastDays(city.key).take(7))
        rvDays.adapter = ForecastDayHomeAdapter(mContext, days)
        // Sunrise and sunset come from the first day. The clock uses the city's time zone, not the
        // device's: 14:00 in London becomes 15:00 for a Europe/Paris city.
        days.firstOrNull()?.let {
            val now = Calendar.getInstance(TimeZone.getTimeZone(city.ianaTimeZone))
            sunriseSunsetView.labelFormatter = SunriseSunsetLabelFormatter()
            sunriseSunsetView.sunriseTime = it.getTimeSunRise().let { t -> Time(t[0], t[1]) }
            sunriseSunsetView.sunsetTime = it.getTimeSunSet().let { t -> Time(t[0], t[1]) }
            sunriseSunsetView.currentTime = Time(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE))
        }
        aqi?.let {
            // Shown only once an index has loaded; nothing here hides the card again.
            tvAqi.text = "${getString(R.string.air_quality_card)}  ${it.airQualityIndex}"
            tvAqi.visibility = View.VISIBLE
        }
    }

    fun addSubscription(subscription: Subscription?) {
        subscription?.let { subscriptions.add(it) }
    }

    override fun onDestroy() {
        // Stops any requests still running, so their callbacks no longer touch the database.
        subscriptions.unsubscribe()
        super.onDestroy()
    }

    companion object {
        private const val EXTRA_CITY = "city"

        /**
         * Storing the city in the arguments lets a recreated fragment read it again in onCreate.
         */
        fun newInstance(city: City): CityWeatherFragment = CityWeatherFragment().apply {
            arguments = Bundle().apply { putParcelable(EXTRA_CITY, city) }
        }
    }
}
