/*
 * Shows each City as a list row with fixed background and text colours, labels it with the text
 * getAddress builds, and reports taps on the whole row through BaseQuickAdapter's child click
 * handling.
 */
package io.dailyweather.weather.forecast.view.adapter

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import io.dailyweather.weather.forecast.R
import io.dailyweather.weather.forecast.core.City

class CityAdapter(cityList: List<City>) : BaseQuickAdapter<City, BaseViewHolder>(R.layout.row_menu, cityList) {

    private var isGoogleApi = true

    override fun convert(helper: BaseViewHolder, city: City) {
        helper.setBackgroundColor(R.id.rowMenu, ContextCompat.getColor(mContext, R.color.colorPrimary))
        helper.setTextColor(R.id.tvCity, ContextCompat.getColor(mContext, R.color.colorWhiteLight))
        helper.setText(R.id.tvCity, getAddress(city))
        helper.addOnClickListener(R.id.rowMenu)
    }

    /**
     * Joins the name, an optional district and the country code with ", ", skipping the district
     * when it is empty; for example "Lyon", "" and "FR" give "Lyon, FR".
     */
    fun getAddress(city: City): String {
        val sb = StringBuilder()
        sb.append(city.nameCity)
        if (city.districtCode != "") {
            sb.append(", ")
            sb.append(city.districtCode)
        }
        sb.append(", ").append(city.countryCode)
        return sb.toString()
    }
}
