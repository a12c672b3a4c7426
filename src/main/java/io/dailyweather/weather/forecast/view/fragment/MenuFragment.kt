/*
 * Shows the drawer menu: a list of saved cities read from DatabaseHelper, plus buttons that open
 * the add-city, settings, widget-style, share-story and smart-forecast screens or share the app.
 * Each onResume re-reads the cities and rebuilds the adapter and click listeners, so changes made
 * on other screens show when the menu comes back. Row actions arrive through onMoreClick, which
 * deletes a city, moves HomeActivity to a page, or opens the gallery after a storage-permission
 * check. Results from the add-city and gallery screens, and EventBus events received while
 * attached, refresh the adapter.
 */
package io.dailyweather.weather.forecast.view.fragment

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.firebase.analytics.ktx.ParametersBuilder

import io.dailyweather.weather.forecast.App
import io.dailyweather.weather.forecast.R
import io.dailyweather.weather.forecast.core.City
import io.dailyweather.weather.forecast.core.EventsBus
import io.dailyweather.weather.forecast.helper.DatabaseHelper
import io.dailyweather.weather.forecast.helper.ItemClickListener
import io.dailyweather.weather.forecast.smartforecasts.ListSmartForecastActivity
import io.dailyweather.weather.forecast.utils.share
import io.dailyweather.weather.forecast.view.activity.AddCityActivity
import io.dailyweather.weather.forecast.view.activity.GalleryActivity
import io.dailyweather.weather.forecast.view.activity.HomeActivity
import io.dailyweather.weather.forecast.view.activity.ShareStoryActivity
import io.dailyweather.weather.forecast.view.activity.WeatherPreferenceActivity
import io.dailyweather.weather.forecast.view.activity.WidgetStyleActivity
import io.dailyweather.weather.forecast.view.adapter.LocationAdapter
import io.dailyweather.weather.forecast.view.base.BaseFragment
import io.dailyweather.weather.forecast.view.dialog.ChooseImageDialog

import java.util.Calendar

import kotlinx.android.synthetic.main.nav_menu.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class MenuFragment : BaseFragment(), View.OnClickListener, LocationAdapter.OnMoreClickListener,
    ItemClickListener {
    /**
     * Snapshot of the cities in database order. It is replaced on resume, on every row action and
     * after a delete, and the adapter gets whatever list is here when initAdapter runs.
     */
    private var mCityList: List<City> = mutableListOf()
    private var mContext: Context? = null
    /**
     * City targeted by the last onMoreClick. pickFromGallery and the permission retry read it, so
     * it must be set before either runs.
     */
    private var mCity: City? = null
    private var mAdapter: LocationAdapter? = null
    private var mChooseImageDialog: ChooseImageDialog? = null

    override fun getLayoutResId(): Int = R.layout.nav_menu

    /**
     * Rebuilding here rather than once at creation means a city added or removed on another screen
     * appears when the menu resumes. It also means a new adapter is created on every resume.
     */
    override fun onResume() {
        super.onResume()
        initData()
        initView()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Pairs with the unregister in onDetach, so onEvent is delivered only while the fragment
        // is attached.
        EventBus.getDefault().register(this)
    }

    override fun onDetach() {
        EventBus.getDefault().unregister(this)
        super.onDetach()
    }

    /**
     * Dispatches on the clicked view's id, and any other id does nothing. The add button logs an
     * analytics event with an empty parameter bundle before opening its screen.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.add -> {
                App.analytics.logEvent("add_city", ParametersBuilder().bundle)
                openAddCityScreen()
            }
            R.id.settings -> {
                openSettingScreen()
            }
            R.id.imvWidget -> {
                startActivity(Intent(mActivity, WidgetStyleActivity::class.java))
            }
            R.id.shareApp -> {
                mActivity.share()
            }
            R.id.shareStory -> {
                startActivity(Intent(mActivity, ShareStoryActivity::class.java))
            }
            R.id.smartForecasts -> {
                startActivity(Intent(mActivity, ListSmartForecastActivity::class.java))
            }
        }
    }

    override fun onItemClick(position: Int) {
    }

    private fun initData() {
        mCityList = DatabaseHelper.getInstance(mActivity).allCity
    }

    private fun initView() {
        initAdapter()
        setOnClickListener()
    }

    /**
     * Creates a new layout manager and adapter on each call and passes this fragment as the row
     * listener, which routes row actions to onMoreClick.
     */
    private fun initAdapter() {
        rvLocations.layoutManager = LinearLayoutManager(mActivity)
        mAdapter = LocationAdapter(mCityList, mActivity, this)
        rvLocations.adapter = mAdapter
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * Uses the synthetic views from nav_menu, so it only works once the view exists. Calling it
     * from onResume meets that.
     */
    private fun setOnClickListener() {
        add.setOnClickListener(this)
        shareStory.setOnClickListener(this)
        smartForecasts.setOnClickListener(this)
        shareApp.setOnClickListener(this)
        imvWidget.setOnClickListener(this)
        settings.setOnClickListener(this)
    }


    /**
     * The list is re-read before indexing, so pos is matched against the current database order.
     * Nothing happens when there are no cities or the fragment is detached. DELETE asks for
     * confirmation first, ITEM moves the home screen to that city's page, CHANGE_IMAGE opens the
     * gallery for that city (asking for storage access first), and any other key is ignored.
     */
    override fun onMoreClick(key: String?, pos: Int) {
        mCityList = DatabaseHelper.getInstance(mActivity).allCity
        if (mCityList.isNotEmpty() && activity != null) {
            // pos must index the list just re-read; a position past its end would throw.
            mCity = mCityList[pos]
            // For example, if the first stored city is not the current one, row 2 maps to page 3.
            val page = if (mCityList[0].isCurrentCity) pos else pos + 1 // page 0 is the current location, stored or not
            Log.e("KEY", mCity.toString())
            if (key == LocationAdapter.DELETE) {
                // Yes deletes using the page computed above, and Cancel does nothing.
                showAlertDialog(
                    getString(R.string.confirm),
                    getString(R.string.are_you_sure_you_want_to_delete),
                    DialogInterface.OnClickListener { _, _ ->
                        deleteCity(mCity!!, page)
                    },
                    getString(R.string.yes),
                    DialogInterface.OnClickListener { _, _ ->

                    },
                    getString(R.string.cancel)
                )
            } else if (key == LocationAdapter.ITEM) {
                (mActivity as HomeActivity).resetPosition(page)
            } else if (key == LocationAdapter.CHANGE_IMAGE) {
                pickFromGallery()
            }
        }
    }

    /**
     * Does nothing unless the fragment is attached and a city is chosen. With permission, it
     * starts GalleryActivity with the city's key for a result. Without it, it requests the
     * permission, and onRequestPermissionsResult calls this method again.
     */
    private fun pickFromGallery() {
        if (activity != null && mCity != null) {
            if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                startActivityForResult(Intent(mActivity, GalleryActivity::class.java).putExtra("city", mCity!!.key), REQUEST_CODE_GALLERY)
            else requestPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), REQUEST_STORAGE_READ_ACCESS_PERMISSION)
        }
    }

    private fun statusDay(): String {
        val time = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
        return if (time in 0..11) "Morning" else
            if (12 <= time && time < 16) "Afternoon" else
                if (16 <= time && time < 21) "Evening" else if (21 <= time && time < 24) "Night" else ""
    }

    /**
     * pos is the HomeActivity page index, not the list row. The database row is removed first so
     * that the adapter reset and the re-read list no longer contain the city.
     */
    private fun deleteCity(city: City, pos: Int) {
        DatabaseHelper.getInstance(mActivity).deleteCity(city.key)
        (mActivity as HomeActivity).deleteCity(pos)
        mAdapter?.resetList()
        mCityList = DatabaseHelper.getInstance(mActivity).allCity
    }

    private fun openSettingScreen() {
        Intent(mActivity, WeatherPreferenceActivity::class.java).apply {
            startActivity(this)
        }
    }

    /**
     * Started for a result, so onActivityResult can move HomeActivity to the newly added city.
     */
    private fun openAddCityScreen() {
        Intent(mActivity, AddCityActivity::class.java).apply {
            startActivityForResult(this, REQUEST_CODE_ADD_CITY)
        }
    }

    /**
     * Acts only on RESULT_OK with a data intent. Both request codes read EXTRA_CITY_KEY, move
     * HomeActivity to that city and refresh the list. A missing key does nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (data != null && resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                REQUEST_CODE_ADD_CITY -> {
                    val locationKey = data.getStringExtra(EXTRA_CITY_KEY)
                    if (locationKey != null) {
                        (mActivity as HomeActivity).resetPosition(locationKey)
                        mAdapter?.resetList()
                    }
                }
                REQUEST_CODE_GALLERY -> {
                    val locationKey = data.getStringExtra(EXTRA_CITY_KEY)
                    if (locationKey != null) {
                        (mActivity as HomeActivity).resetPosition(locationKey)
                        mAdapter?.resetList()
                    }
                }
            }
        }
    }

    /**
     * Uses EventBus's default thread mode, so resetList runs on whichever thread posted the event.
     * Other event values are ignored.
     */
    @Subscribe
    fun onEvent(event: EventsBus) {
        if (event == EventsBus.CHANGE_CURRENT_LOCATION || event == EventsBus.CHANGE_PHOTO_LOCATION)
            mAdapter?.resetList()
    }

    override fun onDestroy() {
        // Called from both onStop and onDestroy, so an open image dialog is cancelled as soon as
        // the fragment stops.
        cancelDialog()
        super.onDestroy()
    }

    override fun onStop() {
        cancelDialog()
        super.onStop()
    }

    private fun cancelDialog() {
        if (mChooseImageDialog != null && mChooseImageDialog!!.isShowing()) {
            mChooseImageDialog!!.cancel()
        }
    }


    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // firstOrNull handles an empty result array, as when the request is interrupted, so no
        // retry happens then.
        if (requestCode == REQUEST_STORAGE_READ_ACCESS_PERMISSION && grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) {
            pickFromGallery()
        }
    }

    companion object {
        /**
         * Request codes that tell onActivityResult and onRequestPermissionsResult which request
         * returned.
         */
        const val REQUEST_CODE_ADD_CITY = 1000
        const val REQUEST_CODE_GALLERY = 1001
        const val REQUEST_STORAGE_READ_ACCESS_PERMISSION = 1002
        const val REQUEST_BUY_PREMIUM = 1003
        const val EXTRA_CITY_KEY = "city_key"
    }
}
