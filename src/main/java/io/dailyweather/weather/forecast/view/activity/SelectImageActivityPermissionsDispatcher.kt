/*
 * Gates initAdapter behind the storage read permission. The check function either calls
 * initAdapter at once or requests the permission with code 0. The result handler, fed from the
 * activity's onRequestPermissionsResult, calls initAdapter only when all results show a grant. A
 * denial leaves the screen without a grid.
 */
@file:JvmName("SelectImageActivityPermissionsDispatcher")

package io.dailyweather.weather.forecast.view.activity

import androidx.core.app.ActivityCompat

import permissions.dispatcher.PermissionUtils

private val REQUEST_INITADAPTER: Int = 0

private val PERMISSION_INITADAPTER =
    arrayOf("android.permission.READ_EXTERNAL_STORAGE")


fun SelectImageActivity.initAdapterWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(this, *PERMISSION_INITADAPTER)) {
        initAdapter()
    } else {
        ActivityCompat.requestPermissions(this, PERMISSION_INITADAPTER, REQUEST_INITADAPTER)
    }
}

fun SelectImageActivity.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    when (requestCode) {
        REQUEST_INITADAPTER -> {
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                initAdapter()
            }
        }
    }
}
