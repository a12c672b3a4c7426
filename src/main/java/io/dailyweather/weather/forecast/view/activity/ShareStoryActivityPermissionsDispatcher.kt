/*
 * Puts ShareStoryActivity.startSelectImageActivity behind the READ_EXTERNAL_STORAGE runtime
 * permission. The check either starts it at once or requests the permission. The result handler
 * starts it only when every grant came back granted.
 */
package io.dailyweather.weather.forecast.view.activity

import androidx.core.app.ActivityCompat

import permissions.dispatcher.PermissionUtils

private const val REQUEST_STARTSELECTIMAGEACTIVITY = 1

private val PERMISSION_STARTSELECTIMAGEACTIVITY = arrayOf("android.permission.READ_EXTERNAL_STORAGE")

fun ShareStoryActivity.startSelectImageActivityWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(this, *PERMISSION_STARTSELECTIMAGEACTIVITY)) {
        startSelectImageActivity()
    } else {
        ActivityCompat.requestPermissions(this, PERMISSION_STARTSELECTIMAGEACTIVITY, REQUEST_STARTSELECTIMAGEACTIVITY)
    }
}

/**
 * Must be forwarded from the activity's own permission callback; any other request code, or a
 * denied result, does nothing.
 */
fun ShareStoryActivity.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    when (requestCode) {
        REQUEST_STARTSELECTIMAGEACTIVITY -> {
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                startSelectImageActivity()
            }
        }
    }
}
