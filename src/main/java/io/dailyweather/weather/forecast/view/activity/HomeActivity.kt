/*
 * Hosts the home screen: a swipeable pager whose first page is the current-location weather and
 * whose later pages are the saved cities read from DatabaseHelper. onCreate loads any missing
 * interstitial ads, logs a "home" analytics event, locks portrait, schedules background work,
 * builds the pager, starts the Play in-app review flow and may ask for the draw-over-apps
 * permission based on a stored open counter. onResume writes the live overlay-permission result to
 * "unlocked_notification", and the next onCreate reads that flag to decide whether to prompt.
 * Fragments open the side drawer through onOpenMenu. resetPosition and deleteCity reload the
 * adapter's city list before moving the pager.
 */
package io.dailyweather.weather.forecast.view.activity

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.provider.Settings
import android.text.Html
import android.text.Spanned
import android.util.DisplayMetrics

import androidx.appcompat.app.AlertDialog
import androidx.core.view.GravityCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.android.play.core.tasks.Task
import com.google.firebase.analytics.ktx.logEvent
import com.xgc1986.parallaxPagerTransformer.ParallaxPagerTransformer
import com.zeugmasolutions.localehelper.LocaleAwareCompatActivity

import io.dailyweather.weather.forecast.App
import io.dailyweather.weather.forecast.R
import io.dailyweather.weather.forecast.ads.AdUtils
import io.dailyweather.weather.forecast.core.City
import io.dailyweather.weather.forecast.helper.DatabaseHelper
import io.dailyweather.weather.forecast.service.WeatherService
import io.dailyweather.weather.forecast.task.worker.AfternoonNotificationWork
import io.dailyweather.weather.forecast.task.worker.CurrentLocationWeatherWork
import io.dailyweather.weather.forecast.task.worker.RequestFirebaseRemote
import io.dailyweather.weather.forecast.utils.Common
import io.dailyweather.weather.forecast.utils.PermissionUtils
import io.dailyweather.weather.forecast.view.fragment.CityWeatherFragment
import io.dailyweather.weather.forecast.view.fragment.CurrentCityWeatherFragment

import kotlinx.android.synthetic.main.activity_main.*

@Suppress("DEPRECATION")
class HomeActivity : LocaleAwareCompatActivity(), CityWeatherFragment.OpenMenuCallBack {
    private var builder: AlertDialog.Builder? = null
    private lateinit var activity: Activity
    private lateinit var cityPagerAdapter: CityPagerAdapter

    private var isRate: Boolean = true
    // Holds the dialog most recently shown by showAlertDialog, so the button listeners can dismiss
    // it; each new dialog replaces the reference.
    private var mAlertDialog: AlertDialog? = null
    private var dialog: AlertDialog? = null
    // Working copy of the "COUNT_OPEN_APP" value read in onCreate; it is incremented and written
    // back after each check.
    private var count = 0
    // Set by scheduleJobs; the daily-time scheduling there runs only when it equals 1.
    var enable: Int = 0

    // Daily time passed to RequestFirebaseRemote and stored under "current_time".
    var specificTime: String = ""
    // Previous "current_time" value, or null when nothing has been stored yet.
    var oldTimeDaily: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Each ad is loaded only when App's shared instance is null, so an ad that is already
        // cached is not requested again on every launch.
        if (App.mInterstitialAd == null) {
            Common.loadAdInterstial(this)
        }
        if(App.interstitialAdApplovin == null) {
            Common.loadAdsinterstitialApplovin(this)
        }
        App.analytics.logEvent("home") {}
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        activity = this
        scheduleJobs()
        initViewPager()
        try {
            // A failure while creating the review manager or requesting the flow only prints a
            // stack trace, so onCreate still runs the permission check below.
            initReview(this)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        // The overlay permission is a runtime setting only from Android M. The prompt needs both
        // the stored flag and the live check to report it as not granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !PreferenceManager.getDefaultSharedPreferences(
                App.appContext
            ).getBoolean("unlocked_notification", false) && !PermissionUtils.canDrawOverlays(App.appContext)
        ) {
            // A stored count of 0 shows nothing, and this method leaves the counter at 0.
            count = App.dataStore.getInt("COUNT_OPEN_APP", 0)
            if (count != 0) {
                // Stored count 1 shows the prompt and stores 2. After that the prompt shows only
                // on multiples of 4, but the counter advances every time. The values 2 and 3 are
                // silent, 4 prompts, 5 to 7 are silent, and 8 prompts.
                if (count == 1) {
                    val customNotiMess =
                        "Tap NEXT to allow <b>[Appear daily weather dialog when screen is unlocked]</b> . It will only take a second!"
                    val title: String = getString(R.string.title_overlay_screen)
                    val positiveText: String = getString(R.string.accept_over_screen)
                    // Opens the system overlay-permission screen scoped to this app through a
                    // "package:" URI. onResume then records the result when the user returns.
                    val positiveButtonClickListener: DialogInterface.OnClickListener =
                        DialogInterface.OnClickListener { _, _ ->
                            startActivity(
                                Intent(
                                    Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                    Uri.parse("package:$packageName")
                                )
                            )
                            mAlertDialog?.dismiss()
                        }
                    val negativeText = getString(R.string.cancel)
                    val negativeButtonClickListener: DialogInterface.OnClickListener =
                        DialogInterface.OnClickListener { _, _ ->
                            mAlertDialog?.dismiss()
                        }
                    // Html.fromHtml renders the <b> tag as bold. Its single-argument form is
                    // deprecated from API 24, which the class-level DEPRECATION suppression
                    // covers.
                    showAlertDialog(
                        title,
                        Html.fromHtml(customNotiMess),
                        positiveButtonClickListener,
                        positiveText,
                        negativeButtonClickListener,
                        negativeText
                    )
                    count++
                    App.dataStore.putInt("COUNT_OPEN_APP", count)

                } else {
                    // Only multiples of 4 prompt here. A count of 1 is handled by the branch
                    // above.
                    if (count % 4 == 0) {
                        val customNotiMess =
                            "Tap NEXT to allow <b>[Appear Daily Weather dialog when screen is unlocked]</b> . It will only take a second!"
                        val title: String = getString(R.string.title_overlay_screen)
                        val positiveText: String = getString(R.string.accept_over_screen)
                        val positiveButtonClickListener: DialogInterface.OnClickListener =
                            DialogInterface.OnClickListener { _, _ ->
                                startActivity(
                                    Intent(
                                        Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                        Uri.parse("package:$packageName")
                                    )
                                )
                                mAlertDialog?.dismiss()

                            }
                        val negativeText = getString(R.string.cancel)
                        val negativeButtonClickListener: DialogInterface.OnClickListener =
                            DialogInterface.OnClickListener { _, _ ->
                                mAlertDialog?.dismiss()
                            }
                        showAlertDialog(
                            title,
                            Html.fromHtml(customNotiMess),
                            positiveButtonClickListener,
                            positiveText,
                            negativeButtonClickListener,
                            negativeText
                        )
                    }
                    // The counter advances whether or not the dialog was shown.
                    count++
                    App.dataStore.putInt("COUNT_OPEN_APP", count)
                }
            }
        }
    }

    // Requests ReviewInfo asynchronously and launches the review flow only if that request
    // succeeds. A failed request is ignored. A null activity throws at the first !!.
    fun initReview(activity: Activity?) {
        val manager: ReviewManager = ReviewManagerFactory.create(activity!!)
        val request: Task<ReviewInfo> = manager.requestReviewFlow()
        request.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                App.analytics.logEvent("initReview_isSuccessful") {}
                // We can get the ReviewInfo object
                val reviewInfo: ReviewInfo = task.result
                // launchReviewFlow must receive the ReviewInfo from this same request. Play may
                // still decide not to show the dialog.
                val flow: Task<Void> = manager.launchReviewFlow(
                    activity!!,
                    reviewInfo
                )
                flow.addOnCompleteListener {
                    // The flow has finished. The API does not indicate whether the user
                    // reviewed or not, or even whether the review dialog was shown. Thus, no
                    // matter the result, we continue our app flow.
                }
            }
        }
    }


    // Starts WeatherService only when a current city exists and has a stored current forecast.
    // Otherwise nothing happens.
    private fun initService() {
        val context: Context = this
        val databaseHelper = DatabaseHelper.getInstance(context)
        val currentCity = databaseHelper.currentCity()
        if ((currentCity == null || databaseHelper.getCurrentForecastByCity(currentCity.key) == null)) {

        }else{
            val serviceIntent = Intent(ContextWrapper(context), WeatherService::class.java)
            // Skips the start when WeatherService reports it is already playing. Errors from
            // startService, such as background-start restrictions, are caught and printed.
            if (!WeatherService.isPlaying()) {
                try {
                    startService(serviceIntent)
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }

        }
    }

    private fun initViewPager() {

        // The parallax effect moves the page content at half the swipe speed.
        val pagerTransformer = ParallaxPagerTransformer(R.id.viewPager).apply {
            setSpeed(0.5f)
        }
        // Puts a 20-pixel black gap between adjacent pages.
        viewPager.setPageMargin(20)
        viewPager.setPageMarginDrawable(ColorDrawable(Color.BLACK))
        viewPager.setPageTransformer(false, pagerTransformer)
        cityPagerAdapter = CityPagerAdapter(this, supportFragmentManager)
        viewPager.adapter = cityPagerAdapter
        // Setting the limit to the page count keeps every city fragment alive. resetPosition
        // raises it again after the list changes.
        viewPager.offscreenPageLimit = cityPagerAdapter.count
    }

    // Runs during onCreate before the pager is built. It schedules location weather work, the
    // daily remote-config time and afternoon notifications, then may start the weather service.
    private fun scheduleJobs() {
        val context = this
        CurrentLocationWeatherWork.scheduleJobIfNeed(context)
        // The literal "1" parses to 1, so the block below runs. If parsing threw, enable would be
        // 0 and the block would be skipped.
        enable = try {
            "1".toInt()
        } catch (ex: java.lang.Exception) {
            ex.printStackTrace()
            0
        }
        if (enable == 1) {

            // Every branch below stores this fixed 06:00 value. oldTimeDaily only keeps what was
            // stored before.
            specificTime = "06:00"

            oldTimeDaily = App.dataStore.getString("current_time", null)
            if (oldTimeDaily == null) {
                App.dataStore.putString("current_time", specificTime)
            } else {
                if (specificTime == oldTimeDaily) {
                    App.dataStore.putString("current_time", specificTime)
                } else {
                    App.dataStore.putString("current_time", specificTime)
                }

            }
            // RequestFirebaseRemote is scheduled with the stored time, then the afternoon
            // notification schedule is reset.
            RequestFirebaseRemote.scheduleJobIfNeed(specificTime)
            AfternoonNotificationWork.resetSchedule(context)
        }
        // "fixed_notification" defaults to true, so the service is considered unless that
        // preference has been turned off.
        if (PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("fixed_notification", true)
        ) {
            initService()
        }
        val displayMetrics = DisplayMetrics()
        val displayMetrics2 = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        val height: Int = displayMetrics.heightPixels
        val width: Int = displayMetrics.widthPixels
        val height2: Int = displayMetrics2.heightPixels
        val width2: Int = displayMetrics2.widthPixels
    }


    // Reloads the city list, which rebuilds every page because getItemPosition returns
    // POSITION_NONE, then jumps to the position the caller passes.
    fun deleteCity(position: Int) {
        cityPagerAdapter.notifyDataSetChanged()
        viewPager.currentItem = position
    }

    fun closeMenu() {
        drawerLayout.closeDrawer(GravityCompat.END)
    }

    override fun onOpenMenu() {
        drawerLayout.openDrawer(GravityCompat.END)
    }

    // Reloads the list, widens the offscreen limit to the new count and jumps to the city's page.
    // With cities [A, B], key B gives index 1 + 1 = page 2.
    fun resetPosition(cityKey: String) {
        isRate = false
        cityPagerAdapter.notifyDataSetChanged()
        viewPager.offscreenPageLimit = cityPagerAdapter.count
        val cityPosition = cityPagerAdapter.indexOfCity(cityKey)
        viewPager.currentItem = cityPosition
        this.closeMenu()
    }

    // Moves the pager without reloading the adapter, so position must be valid for the current
    // page count.
    fun resetPosition(position: Int) {
        viewPager.currentItem = position
        this.closeMenu()
    }

    fun goBeforeExit() {
        startActivity(Intent(this, BeforeExitActivity::class.java))
        finish()
    }

    // Back never just closes the drawer. In both branches it opens BeforeExitActivity and finishes
    // this activity.
    override fun onBackPressed() {
        val drawerOpen: Boolean = drawerLayout.isDrawerOpen(GravityCompat.END)
        if (drawerOpen) {
            drawerLayout.closeDrawer(GravityCompat.END)
            activity.startActivity(Intent(activity, BeforeExitActivity::class.java))
            finish()
        } else {
            activity.startActivity(Intent(activity, BeforeExitActivity::class.java))
            finish()
        }
    }

    // The cities list is a snapshot taken when the adapter is built. Only notifyDataSetChanged
    // reloads it from the database.
    class CityPagerAdapter(private val context: Context, fm: FragmentManager) :
        FragmentStatePagerAdapter(fm) {
        private var cities: List<City> = DatabaseHelper.getInstance(context).listCity()

        /**
         * Position 0 is always the current-location fragment. Position n shows cities[n - 1], so 3
         * saved cities produce 4 pages.
         */
        override fun getItem(position: Int): Fragment = if (position == 0) {
            CurrentCityWeatherFragment()
        } else {
            CityWeatherFragment.newInstance(cities[position - 1])
        }

        /**
         * The list is reloaded before super so the pager sees the new getCount when it re-queries
         * pages.
         */
        override fun notifyDataSetChanged() {
            cities = DatabaseHelper.getInstance(context).listCity()
            super.notifyDataSetChanged()
        }

        override fun getCount(): Int = cities.size + 1

        // Page 0 is the current location, so city pages are shifted by one; unknown keys map to 0
        fun indexOfCity(cityKey: String): Int = cities.indexOfFirst { it.key == cityKey } + 1

        /**
         * POSITION_NONE makes the pager destroy and recreate every page on each notify, so a
         * deleted or reordered city does not keep a stale fragment.
         */
        override fun getItemPosition(`object`: Any): Int = POSITION_NONE
    }

    override fun onResume() {
        super.onResume()
        // Checks App.interstitialAd and loads through AdUtils. onCreate checks App.mInterstitialAd
        // and the AppLovin ad instead.
        if (App.interstitialAd == null) {
            AdUtils.load(this)
        }
        // Records the live overlay permission on each resume, including the return from the
        // settings screen. Once it is granted, the next onCreate skips the prompt.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val sharedPref = PreferenceManager.getDefaultSharedPreferences(
                App.appContext
            )
            val editor: SharedPreferences.Editor = sharedPref.edit()
            editor.putBoolean(
                "unlocked_notification",
                PermissionUtils.canDrawOverlays(App.appContext)
            )
            editor.apply()
        }
    }


    // Builds a non-cancelable dialog, so only its buttons close it, and stores it in mAlertDialog
    // for the listeners to dismiss.
    private fun showAlertDialog(
        title: String,
        message: Spanned,
        onPositiveButtonClickListener: DialogInterface.OnClickListener,
        positiveText: String,
        onNegativeButtonClickListener: DialogInterface.OnClickListener,
        negativeText: String

    ) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(title)
        builder.setMessage(message)
        builder.setCancelable(false)
        builder.setPositiveButton(
            positiveText,
            onPositiveButtonClickListener
        )
        builder.setNegativeButton(
            negativeText,
            onNegativeButtonClickListener
        )

        // Nothing is shown while the activity is finishing, since a dialog needs a live window.
        if (!isFinishing) {
            mAlertDialog = builder.show()
        }
    }


}
