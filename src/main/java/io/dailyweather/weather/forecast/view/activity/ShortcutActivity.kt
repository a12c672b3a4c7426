/*
 * Refreshes the current conditions for the current city, asks WorkRemoteManager to push the
 * current-forecast notification, then closes itself without showing a layout. Offline, it skips
 * the fetch and pushes straight away. The fetch runs on an Rx io thread; storing the result and
 * finishing happen on the main thread. Any failure just finishes.
 */
package io.dailyweather.weather.forecast.view.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.util.Log

import androidx.appcompat.app.AppCompatActivity

import io.dailyweather.weather.forecast.core.currentConditions
import io.dailyweather.weather.forecast.ext.networkAvaiable
import io.dailyweather.weather.forecast.helper.DatabaseHelper
import io.dailyweather.weather.forecast.view.work.workremote.WorkRemoteManager

import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.Observable
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

class ShortcutActivity : AppCompatActivity() {

    private var TAG = "ShortcutActivity"
    private val ACTION_OPEN_SHORTCUT = "io.weather.forecast.dailyweather.view.activity.OPEN_SHORTCUT"
    private val subscriptions = CompositeSubscription()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no network the fetch is skipped, but the notification push is still requested.
        if (!networkAvaiable(this)) {
            WorkRemoteManager.getInstance().onePushNotificationCurrentForecast()
            finish()
        } else {
            loadCurrentConditions()
        }
    }

    @SuppressLint("CheckResult")
    private fun loadCurrentConditions() {
        // The try only guards the synchronous database calls. Errors inside the stream, such as a
        // null city or geoPosition hitting the !! in map, go to the error callback instead.
        try {
            Log.e(TAG, "loadCurrentConditions")
            val instance = DatabaseHelper.getInstance(this)
            val city = instance.currentCity()
            addSubscription(Observable.just(city)
                    .map { currentConditions(it!!.geoPosition!!.latitude, it.geoPosition!!.longitude) }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        Log.e(TAG, "loadCurrentConditions success")
                        // Runs on the main thread because of observeOn; the result is stored under
                        // the city's key before the notification push is requested.
                        instance.insertCurrentConditions(city!!.key, it)
                        WorkRemoteManager.getInstance().onePushNotificationCurrentForecast()
                        finish()
                    }, {
                        it.printStackTrace()
                        finish()
                    }))
        } catch (e: Exception) {
            e.printStackTrace()
            finish()
        }
    }


    private fun addSubscription(subscription: Subscription) = this.subscriptions.add(subscription)

    override fun onDestroy() {
        // Unsubscribing drops a fetch still in flight, so its callbacks never run after destroy;
        // overridePendingTransition(0, 0) turns off the closing animation.
        subscriptions.unsubscribe()
        overridePendingTransition(0, 0)
        super.onDestroy()
    }
}
