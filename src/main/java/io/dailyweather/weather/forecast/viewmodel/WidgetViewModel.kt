/*
 * Supplies a fixed catalogue of fourteen WidgetModel entries held in a MutableLiveData. The
 * constructor fills the LiveData once through getDrawData, and getWidgets reads that value back,
 * so callers see the list as soon as the ViewModel exists. Every entry pairs a name and a preview
 * drawable with WidgetProvider11 as its class.
 */
package io.dailyweather.weather.forecast.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import io.dailyweather.weather.forecast.R
import io.dailyweather.weather.forecast.appwidgets.WidgetProvider11
import io.dailyweather.weather.forecast.core.WidgetModel

class WidgetViewModel : ViewModel() {
    /**
     * Written only in init, so its value stays the list from getDrawData for the ViewModel's
     * lifetime unless a caller changes the returned ArrayList in place.
     */
    private val listWidgets :MutableLiveData<ArrayList<WidgetModel>> = MutableLiveData()

    init {
        // MutableLiveData.setValue must run on the main thread, so this ViewModel has to be
        // constructed there.
        listWidgets.value = getDrawData()
    }

    /**
     * Insertion order here is the order getWidgets returns. The first arguments run 2, 3, 7, 1 and
     * so on, covering 0 through 13 exactly once: unique but not sorted. A new entry would need an
     * unused number, such as 14.
     */
    private fun getDrawData(): ArrayList<WidgetModel> {
        val list = ArrayList<WidgetModel>()
        // All fourteen calls differ only in the first number, the name and the drawable. The
        // remaining arguments are always 1, null, 0, null and WidgetProvider11.
        list.add(WidgetModel(2,"Eternity",1,R.drawable.widget_preview_sense,null,0,null, WidgetProvider11::class.java))

        list.add(WidgetModel(3,"Apollo",1,R.drawable.widget_preview_appollo,null,0,null, WidgetProvider11::class.java))

        list.add(WidgetModel(7,"Cosy",1,R.drawable.widget_preview_4x2_translucent,null,0,null, WidgetProvider11::class.java))

        list.add(WidgetModel(1,"Zing",1,R.drawable.widget_preview_4x2_daily,null,0,null, WidgetProvider11::class.java))

        list.add(WidgetModel(12,"Bright",1,R.drawable.widget_preview_4x1_hourly_translucent,null,0,null, WidgetProvider11::class.java))

        list.add(WidgetModel(13,"Icarus",1,R.drawable.widget_preview_4x2_hourly,null,0,null, WidgetProvider11::class.java))

        list.add(WidgetModel(5,"Paradise",1,R.drawable.widget_preview_4x2_normal,null,0,null, WidgetProvider11::class.java))

        list.add(WidgetModel(4,"Fantastic",1,R.drawable.widget_preview_4x2_normal_daily,null,0,null, WidgetProvider11::class.java))

        list.add(WidgetModel(8,"Aurora",1,R.drawable.widget_preview_new_3x1_translucent,null,0,null, WidgetProvider11::class.java))

        list.add(WidgetModel(10,"Sunburst",1,R.drawable.widget_preview_new_3x1_round,null,0,null, WidgetProvider11::class.java))

        list.add(WidgetModel(0,"Moment",1,R.drawable.widget_preview_4x1_translucent,null,0,null, WidgetProvider11::class.java))

        list.add(WidgetModel(11,"Pure",1,R.drawable.widget_preview_new_4x1_translucent,null,0,null, WidgetProvider11::class.java))

        list.add(WidgetModel(9,"Character",1,R.drawable.widget_preview_new_1x1,null,0,null, WidgetProvider11::class.java))

        list.add(WidgetModel(6,"Little Moment",1,R.drawable.widget_preview_2x1_translucent,null,0,null, WidgetProvider11::class.java))
        // Each call creates a fresh ArrayList, so only the one built during init is the instance
        // held by listWidgets.
        return list
    }

    /**
     * The return type is nullable because LiveData.getValue is typed nullable. After init it
     * returns the same mutable ArrayList stored in listWidgets, not a copy.
     */
    fun getWidgets() : ArrayList<WidgetModel>? {
        return listWidgets.value
    }

    /**
     * Builds the same fourteen entries in the same order as getDrawData, into a local list.
     */
    private fun loadListWidget() {
        val list = ArrayList<WidgetModel>()
        list.add(WidgetModel(2,"Eternity",1,R.drawable.widget_preview_sense,null,0,null, WidgetProvider11::class.java))

        list.add(WidgetModel(3,"Apollo",1,R.drawable.widget_preview_appollo,null,0,null, WidgetProvider11::class.java))

        list.add(WidgetModel(7,"Cosy",1,R.drawable.widget_preview_4x2_translucent,null,0,null, WidgetProvider11::class.java))

        list.add(WidgetModel(1,"Zing",1,R.drawable.widget_preview_4x2_daily,null,0,null, WidgetProvider11::class.java))

        list.add(WidgetModel(12,"Bright",1,R.drawable.widget_preview_4x1_hourly_translucent,null,0,null, WidgetProvider11::class.java))

        list.add(WidgetModel(13,"Icarus",1,R.drawable.widget_preview_4x2_hourly,null,0,null, WidgetProvider11::class.java))

        list.add(WidgetModel(5,"Paradise",1,R.drawable.widget_preview_4x2_normal,null,0,null, WidgetProvider11::class.java))

        list.add(WidgetModel(4,"Fantastic",1,R.drawable.widget_preview_4x2_normal_daily,null,0,null, WidgetProvider11::class.java))

        list.add(WidgetModel(8,"Aurora",1,R.drawable.widget_preview_new_3x1_translucent,null,0,null, WidgetProvider11::class.java))

        list.add(WidgetModel(10,"Sunburst",1,R.drawable.widget_preview_new_3x1_round,null,0,null, WidgetProvider11::class.java))

        list.add(WidgetModel(0,"Moment",1,R.drawable.widget_preview_4x1_translucent,null,0,null, WidgetProvider11::class.java))

        list.add(WidgetModel(11,"Pure",1,R.drawable.widget_preview_new_4x1_translucent,null,0,null, WidgetProvider11::class.java))

        list.add(WidgetModel(9,"Character",1,R.drawable.widget_preview_new_1x1,null,0,null, WidgetProvider11::class.java))

        list.add(WidgetModel(6,"Little Moment",1,R.drawable.widget_preview_2x1_translucent,null,0,null, WidgetProvider11::class.java))
    }
}
