package io.dailyweather.weather.forecast.ext

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

/**
 * Loads an image (a URL or a file path) in the background and hands the bitmap to onLoaded on the
 * main thread. Nothing is called back when the image can't be loaded.
 */
fun Context.loadBitmap(url: String, onLoaded: (Bitmap) -> Unit) {
    Glide.with(this).asBitmap().load(url).into(object : CustomTarget<Bitmap>() {
        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
            onLoaded(resource)
        }

        override fun onLoadCleared(placeholder: Drawable?) {}
    })
}

/**
 * Shows a photo from a URL or a file path.
 */
fun ImageView.loadPhoto(path: String) {
    Glide.with(context).load(path).into(this)
}
