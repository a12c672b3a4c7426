package io.dailyweather.weather.forecast.utils

// The settings read as properties; the getter functions are in Settings.kt.

val unitSpeed: UnitSpeed get() = getUnitSpeed()

val unitPressure: UnitPressure get() = getUnitPressure()

val typeIconNotification: Int get() = getTypeIconNotification()
