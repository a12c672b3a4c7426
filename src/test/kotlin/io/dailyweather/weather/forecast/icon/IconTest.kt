/*
 * Checks that weather icon codes map to drawables numbered one higher, with code 0 giving skycode
 * 1 and code 46 giving skycode 47, and that getIconBitmap can build a bitmap for code 46.
 */
package io.dailyweather.weather.forecast.icon

import androidx.test.core.app.ApplicationProvider
import io.dailyweather.weather.forecast.R
import io.dailyweather.weather.forecast.utils.getIconBitmap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class IconTest {
    @Test
    fun iconCodesMapToTheirPictures() {
        assertEquals(R.drawable.ic_twc_skycode_1, getIconMain(0))
        assertEquals(R.drawable.ic_twc_skycode_47, getIconMain(46))
        assertNotNull(getIconBitmap(ApplicationProvider.getApplicationContext(), 46))
    }
}
