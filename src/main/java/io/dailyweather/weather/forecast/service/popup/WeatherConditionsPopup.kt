/*
 * Shows a full-screen overlay window above other apps with the current city's weather and a short
 * horizontal list of hourly forecasts, filled first from the local database. init must run before
 * anything else: it builds the window parameters, inflates the layout, fills it from stored data
 * and adds it to the window manager. The refresh button fetches current conditions and hourly
 * forecasts on an io thread, stores them, and redraws on the main thread only while the view field
 * is still set. Closing clears that field, which is what keeps late results from touching a
 * removed view.
 */
package io.dailyweather.weather.forecast.service.popup

import android.content.Context
import android.content.Intent
import android.graphics.PixelFormat
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import io.dailyweather.weather.forecast.R
import io.dailyweather.weather.forecast.core.City
import io.dailyweather.weather.forecast.core.HourForecast
import io.dailyweather.weather.forecast.core.currentConditions
import io.dailyweather.weather.forecast.core.hourForecast
import io.dailyweather.weather.forecast.helper.DatabaseHelper
import io.dailyweather.weather.forecast.icon.getIconMain
import io.dailyweather.weather.forecast.utils.convertTempt
import io.dailyweather.weather.forecast.utils.getTimeUpdateData
import io.dailyweather.weather.forecast.utils.saveTimeUpdateData
import io.dailyweather.weather.forecast.view.activity.WelcomeActivity
import io.dailyweather.weather.forecast.view.adapter.HoursPopupAdapter

import java.text.SimpleDateFormat

import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * The layout resource is inflated as the popup and must contain every id looked up below.
 */
class WeatherConditionsPopup(val context: Context,val layout:Int) {
    lateinit var windowManager: WindowManager
    lateinit var mParams: WindowManager.LayoutParams
    /**
     * Null before init and after close; every async callback checks it before drawing.
     */
    var view: View? = null
    fun init() {
        windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        mParams = WindowManager.LayoutParams()
        mParams.width = WindowManager.LayoutParams.MATCH_PARENT
        mParams.height = WindowManager.LayoutParams.MATCH_PARENT
        mParams.gravity = Gravity.CENTER
        mParams.format = PixelFormat.TRANSLUCENT
        // From Android O, windows drawn over other apps must use TYPE_APPLICATION_OVERLAY; older
        // versions use TYPE_PHONE.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            mParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        } else {
            mParams.type = WindowManager.LayoutParams.TYPE_PHONE
            PopupWindow()
        }
        // Not focusable means key events go to the focused window behind, while taps on the
        // popup's own views still arrive; no limits lets the window extend past the screen
        // decorations.
        mParams.flags = (WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        val db = DatabaseHelper.getInstance(context)
        val currentCity = db.currentCity()
        view = LayoutInflater.from(context).inflate(layout, null)
        // Without a current city the popup still opens with the layout's defaults. Refresh then
        // only swaps the icon for the progress bar, since nothing is fetched that would call done.
        currentCity?.let {
            val hourWeatherForecasts = db.getForecastHours(it.key)
            updateDataCurrent(view!!, currentCity, db)
            initAdapterHours(view!!, hourWeatherForecasts)
        }
        view!!.findViewById<Button>(R.id.btn_view_more_pop).setOnClickListener {
            // NEW_TASK is needed because the context need not be an Activity.
            context.startActivity(Intent(context, WelcomeActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            windowManager.removeView(view)
        }
        view!!.findViewById<ImageView>(R.id.close).setOnClickListener {
            // Clearing view here is what makes pending refresh callbacks skip drawing.
            windowManager.removeView(view)
            view = null

        }
        view!!.findViewById<ImageView>(R.id.iv_pop_refresh).setOnClickListener {
            loading(view!!)
            currentCity?.let { city ->
                loadCurrentConditions(city, db)
                loadWeatherHours(city, db)

            }
        }
        // If the window is rejected the exception is swallowed, so the popup stays hidden while
        // view remains set.
        try {
            windowManager.addView(view, mParams)
        } catch (e: WindowManager.BadTokenException) {
        }
    }

    fun loading(view:View){
            view.findViewById<ImageView>(R.id.iv_pop_refresh).visibility = View.GONE
            view.findViewById<ProgressBar>(R.id.iv_pop_progress).visibility = View.VISIBLE
        }

    /**
     * Both fetches call this, so the first to finish brings back the refresh icon even if the
     * other is still running.
     */
    fun done(view: View){
        view.findViewById<ImageView>(R.id.iv_pop_refresh).visibility = View.VISIBLE
        view.findViewById<ProgressBar>(R.id.iv_pop_progress).visibility = View.GONE

    }
    fun removeView(){
        // The isInitialized check lets this run before init without an exception. The catch covers
        // a view the window manager no longer holds, for example after the view-more button
        // removed it.
        if(this::windowManager.isInitialized && view!=null){
            try{
                windowManager.removeView(view)
                System.out.print("remove view !!!")
            }catch (e: IllegalArgumentException){
                e.printStackTrace()
            }
        }
    }
    private fun loadCurrentConditions(city: City, db: DatabaseHelper) {
        // The fetch runs on the io scheduler and results land on the main thread. A null
        // geoPosition sends the error branch, which still restores the refresh button. After
        // close (view null) the result is still stored, and nothing is drawn.
        Observable.just(city).map { currentConditions(it.geoPosition!!.latitude, it.geoPosition!!.longitude) }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    db.insertCurrentConditions(city.key, it)
                    view?.let { v -> updateDataCurrent(v, city, db); done(v) }
                },
                    {
                        it.printStackTrace()
                        view?.let { v -> done(v) }
                    },
                    {  }
                )
    }

    private fun loadWeatherHours(city: City, db: DatabaseHelper) {
        // The !! turns a null forecast into an error, so that case lands in the error branch and
        // only restores the refresh icon.
        Observable.just(city).map { hourForecast(it.geoPosition!!.latitude, it.geoPosition!!.longitude)!! }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    db.insertForecastHours(city.key, it)
                    // The update time is saved only when the hourly fetch succeeds, so the label
                    // reflects the last hourly fetch and not the current-conditions one.
                    saveTimeUpdateData(context, System.currentTimeMillis())
                    view?.let { v -> initAdapterHours(v, it); done(v) }
                },
                    {
                        it.printStackTrace()
                        view?.let { v -> done(v) }
                    },
                    {  }

                )
    }
    private fun updateDataCurrent(view: View,currentCity: City, db: DatabaseHelper) {
        // With no stored current forecast, status, temperature and icon keep whatever the layout
        // shows, but location and update time are still set.
        val currentForecast = db.getCurrentForecastByCity(currentCity.key)
        if (currentForecast != null) {
            view.findViewById<TextView>(R.id.tv_pop_status_weather).text = currentForecast.weatherText
            view.findViewById<TextView>(R.id.tv_pop_temp).text = convertTempt(view.context,currentForecast.temperature.imperial.value)
            view.findViewById<ImageView>(R.id.iv_pop_icon).setImageResource(getIconMain(currentForecast.weatherIcon))
        }
        view.findViewById<TextView>(R.id.tv_pop_location).text = currentCity.localizedName
    setTimeUpdateData(view)
    }
    private fun initAdapterHours(view: View,forecastHours: List<HourForecast>) {
        view.findViewById<RecyclerView>(R.id.rv_pop_hours).setHasFixedSize(true)
        // At most six hours are shown; a stored list of four gives four items.
        val firstSixHours = forecastHours.take(6)
            .filterIndexed { index, _ -> index % 1 == 0 }
        val hoursPopAdapter = HoursPopupAdapter(firstSixHours)
        hoursPopAdapter.init(view.context)
        view.findViewById<RecyclerView>(R.id.rv_pop_hours).layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        view.findViewById<RecyclerView>(R.id.rv_pop_hours).adapter = hoursPopAdapter
        setTimeUpdateData(view)
    }

    private fun setTimeUpdateData(view: View) {
        // Shows only month and day, two digits each plus a trailing space, in the default locale
        // and time zone; the time of day is not shown. format receives the stored epoch
        // milliseconds as a Number.
        val dateFormat = SimpleDateFormat("MM/dd ")
        val timeUpdate = getTimeUpdateData(this@WeatherConditionsPopup.context)
        view.findViewById<TextView>(R.id.tv_pop_time_update).text = dateFormat.format(timeUpdate)
    }

    protected fun addSubscription(subscription: Subscription) {
    }

}
