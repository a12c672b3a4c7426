/*
 * Binds one row per DayForecast, showing the weekday from its epoch date, a bitmap icon for the
 * daytime icon code, and the maximum and minimum temperatures formatted by convertTempt with the
 * row's context.
 */
package io.dailyweather.weather.forecast.view.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import io.dailyweather.weather.forecast.R
import io.dailyweather.weather.forecast.core.DayForecast
import io.dailyweather.weather.forecast.utils.convertTempt
import io.dailyweather.weather.forecast.utils.getDayOfWeek
import io.dailyweather.weather.forecast.utils.getIconBitmap

class DailyForecastAdapter(mDayForecastList: List<DayForecast>) : BaseQuickAdapter<DayForecast, BaseViewHolder>(R.layout.row_daily_forecast, mDayForecastList) {

    /**
     * All text and the icon come from the utils helpers; this method only maps DayForecast fields
     * to view ids.
     */
    override fun convert(helper: BaseViewHolder, dayForecast: DayForecast) {
        helper.setText(R.id.tvDay, getDayOfWeek(dayForecast.epochDate))
        helper.setImageBitmap(R.id.imgWeatherForDay, getIconBitmap(mContext, dayForecast.day.icon))
        helper.setText(R.id.tvMaxTempt, convertTempt(mContext, dayForecast.temperature.maximum.value))
        helper.setText(R.id.tvMinTempt, convertTempt(mContext, dayForecast.temperature.minimum.value))
    }
}
