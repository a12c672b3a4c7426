/*
 * Shows a compact weather popup for the stored current city. It reads that city's stored current
 * conditions and hourly forecast from DatabaseHelper and fills the views. The refresh icon calls
 * loading() and then starts two io-scheduler requests, one for current conditions and one for
 * hourly hours. Each request stores its result on the main thread, redraws its own part of the
 * screen and calls done() to bring the icon back. The close paths finish the task and end the
 * process, while the view-more path finishes the task and opens WelcomeActivity instead.
 */
package io.dailyweather.weather.forecast.view.activity

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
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
import io.dailyweather.weather.forecast.view.adapter.HoursPopupAdapter
import io.reactivex.disposables.CompositeDisposable

import java.text.SimpleDateFormat

import kotlin.system.exitProcess

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class ConditionPopupActivity : Activity() {

    private val composite = CompositeDisposable()

    override fun onCreate(
        savedInstanceState: Bundle?
    ) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_condition_weather)


        val dbHelper = DatabaseHelper.getInstance(this)
        val currentCity = dbHelper.currentCity()
        // With no current city stored, nothing is read or drawn here, and the refresh handler
        // below skips both requests.
        if (currentCity != null) {
            val hoursForecast = dbHelper.getForecastHours(currentCity.key)
            // Both calls end in setTimeUpdateData, so the update-time label is written twice with
            // the same stored value.
            updateDataCurrent(currentCity, dbHelper)
            initAdapterHours(hoursForecast)
        }


        // Closing the popup removes its task and ends the process
        findViewById<ConstraintLayout>(R.id.main_layout).setOnClickListener {
            // finishAffinity runs on API 16 to 20 and finishAndRemoveTask on 21 and up; below 16
            // neither runs and only exitProcess follows.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN &&
                Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP
            ) {
                finishAffinity()
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                finishAndRemoveTask()
            }
            exitProcess(0)
        }

        // Unlike the two close paths, this one keeps the process alive so that WelcomeActivity can
        // start in a new task.
        findViewById<Button>(R.id.btn_view_more_pop).setOnClickListener {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN &&
                Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP
            ) {
                finishAffinity()
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                finishAndRemoveTask()
            }
            val intent = Intent(this, WelcomeActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
        }

        findViewById<ImageView>(R.id.close).setOnClickListener {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN &&
                Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP
            ) {
                finishAffinity()
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                finishAndRemoveTask()
            }
            exitProcess(0)
        }
        findViewById<ImageView>(R.id.iv_pop_refresh).setOnClickListener {
            loading()
            if (currentCity != null) {
                // Both requests run on the io scheduler. Each path calls done() on its own, so the
                // spinner can hide before the other path finishes.
                loadCurrentConditions(currentCity, dbHelper)
                loadWeatherHours(currentCity, dbHelper)
            }
        }

    }

    /**
     * loading() and done() swap between the refresh icon and the progress bar, so every request
     * path must end in done().
     */
    fun loading() {
        findViewById<ImageView>(R.id.iv_pop_refresh).setVisibility(View.GONE)
        findViewById<ProgressBar>(R.id.iv_pop_progress).setVisibility(View.VISIBLE)
    }

    fun done() {
        findViewById<ImageView>(R.id.iv_pop_refresh).setVisibility(View.VISIBLE)
        findViewById<ProgressBar>(R.id.iv_pop_progress).setVisibility(View.GONE)
    }

    private fun loadCurrentConditions(city: City, dbProvider: DatabaseHelper) {
        // The map step runs on the io thread because of subscribeOn, and its result arrives on the
        // main thread, where views can be touched.
        Observable.just(city)
            .map {
                return@map currentConditions(
                    it.geoPosition!!.latitude,
                    it.geoPosition!!.longitude
                )
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // The result is stored first, then updateDataCurrent reads it back from the
                // database instead of using it directly.
                dbProvider.insertCurrentConditions(
                    city.key,
                    it
                )

                updateDataCurrent(city, dbProvider)
                done()
            }, {
                // Errors, including a missing geoPosition hitting !!, are only logged; done()
                // still restores the icon.
                it.printStackTrace()
                done()
            }, {}


            )
    }

    private fun loadWeatherHours(city: City, dbProvider: DatabaseHelper) {
        Observable.just(city)
            // A missing geoPosition or a failed request lands in the error handler. A null result
            // leaves the stored hours and the timestamp unchanged.
            .map { hourForecast(it.geoPosition!!.latitude, it.geoPosition!!.longitude) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ hours ->

            if (hours!=null) {
                dbProvider.insertForecastHours(city.key, hours)
                // Only this hours path saves the timestamp. initAdapterHours then reads it back
                // through setTimeUpdateData, so the label shows this refresh.
                saveTimeUpdateData(
                    this, System
                        .currentTimeMillis()
                )
                initAdapterHours(hours)
                done()

            }

        }, {
            it.printStackTrace()
            done()
        })
    }

    /**
     * If no conditions are stored for the key, only the location name and update time are set. The
     * temperature passes the imperial value to convertTempt for display.
     */
    private fun updateDataCurrent(currentCity: City, dbProvider: DatabaseHelper) {
        val current = dbProvider.getCurrentForecastByCity(currentCity.key)
        if (current != null) {
            findViewById<TextView>(R.id.tv_pop_status_weather).text = current.weatherText
            findViewById<TextView>(R.id.tv_pop_temp).text =
                convertTempt(this, current.temperature.imperial.value)

            findViewById<ImageView>(R.id.iv_pop_icon).setImageResource(
                getIconMain(current.weatherIcon)
            )
        }

        findViewById<TextView>(R.id.tv_pop_location).text = currentCity.localizedName
        setTimeUpdateData()
    }

    private fun initAdapterHours(forecastHours: List<HourForecast>) {
        var mHours = forecastHours
        findViewById<RecyclerView>(R.id.rv_pop_hours).setHasFixedSize(true)
        val index: Int = 1
        // index is 1, so i % 1 == 0 for every i and the filter keeps every item; the result is the
        // first six hours at most. For example, 12 hours give 6 items and 4 hours give 4.
        mHours = mHours.take(6).filterIndexed { i, _ -> i % index == 0 }

        val hoursAdapter = HoursPopupAdapter(mHours)
        hoursAdapter.init(this)
        findViewById<RecyclerView>(R.id.rv_pop_hours).layoutManager = LinearLayoutManager(
            this,
            LinearLayoutManager.HORIZONTAL,
            false
        )
        findViewById<RecyclerView>(R.id.rv_pop_hours).adapter = hoursAdapter
        setTimeUpdateData()
    }

    private fun setTimeUpdateData() {
        val data = getTimeUpdateData(this)
        // The pattern is month/day and a 12-hour clock with an AM/PM marker, formatted in the
        // default locale.
        val dateFormat = SimpleDateFormat("MM/dd hh:mm a")
        findViewById<TextView>(R.id.tv_pop_time_update).text = dateFormat.format(data)
    }


    override fun onResume() {
        super.onResume()
    }
}
