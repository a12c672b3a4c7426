package io.dailyweather.weather.forecast.core

/**
 * The nowcast "forecast" object.
 */
data class NotificationForecast(
    var expireTimeGmt: Long,
    var fcstValid: Long,
    var fcstValidLocal: String,
    var iconCode: Int,
    var qpf: Int,
    var peakWind: Int,
    var peakSeverity: Int,
    var narrative512char: String
)
