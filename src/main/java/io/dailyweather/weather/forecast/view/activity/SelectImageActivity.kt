/*
 * Shows the photos of the first media folder in a three-column grid and opens ShareStoryActivity
 * with the path of the tapped image. onCreate wires the back button and then goes through the
 * permission dispatcher, which calls initAdapter only once the storage read permission is held or
 * granted. The adapter reports taps back through onItemClick.
 */
package io.dailyweather.weather.forecast.view.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager

import io.dailyweather.weather.forecast.BuildConfig
import io.dailyweather.weather.forecast.R
import io.dailyweather.weather.forecast.utils.getFolderBuckets
import io.dailyweather.weather.forecast.utils.getPhotosByFolder
import io.dailyweather.weather.forecast.view.adapter.sticker.background.SelectImageChildAdapter

import kotlinx.android.synthetic.main.activity_select_image.*

class SelectImageActivity : AppCompatActivity(), SelectImageChildAdapter.OnSelectImageChildListener {
    private var TAG = this::class.java.simpleName
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_image)
        initView()
        initAdapterWithPermissionCheck()
    }

    private fun initView() {
        back.setOnClickListener {
            finish()
        }

    }

    // Only the photos of the first folder returned by getFolderBuckets are listed. A null folder
    // list leaves the grid without an adapter.
    fun initAdapter() {

        val listFolder = getFolderBuckets(this)
        if (listFolder != null) {
            val listImage = getPhotosByFolder(this, listFolder[0].name)
            Log.d(TAG, "\nlistFolder.size= " + listFolder.size + "\\nlistImage.sizr= " + listImage.size)
            val adapter = SelectImageChildAdapter(listImage, this)
            rv_image.setHasFixedSize(true)
            rv_image.setLayoutManager(GridLayoutManager(this, 3))
            rv_image.setAdapter(adapter)
        }
    }

    override fun onItemClick(path: String) {
        var intent = Intent(this@SelectImageActivity, ShareStoryActivity::class.java)
        // The image path travels as the intent's action string, so the receiving activity must
        // read it from the action, not from an extra.
        intent.setAction(path)
        startActivity(intent)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Passes the result to the dispatcher's two-argument overload, which calls initAdapter
        // when the storage request was granted.
        onRequestPermissionsResult(requestCode, grantResults)
    }

    // Opens the system settings page for this app's details, which is identified by its
    // application id.
    fun goPermissionSettings() {
        val settingsIntent = Intent()
        settingsIntent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        val uri = Uri.fromParts("package", BuildConfig.APPLICATION_ID, null)
        settingsIntent.setData(uri)
        startActivity(settingsIntent)
    }
}
