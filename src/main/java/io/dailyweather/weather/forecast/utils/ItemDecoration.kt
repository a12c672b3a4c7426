package io.dailyweather.weather.forecast.utils

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import io.dailyweather.weather.forecast.core.Convert

/**
 * The same small gap (4 dp) on every side of each item of the sticker grids.
 */
class ItemDecoration(context: Context) : RecyclerView.ItemDecoration() {
    private val space = Convert.dpToPx(context, 4)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(space, space, space, space)
    }
}
