package io.dailyweather.weather.forecast.smartforecasts

import java.util.Locale

/**
 * Locale.ROOT keeps uppercasing independent of the device locale. valueOf throws for names with no
 * matching constant.
 */
fun getConditionByName(name: String) = ConditionType.valueOf(name.toUpperCase(Locale.ROOT))
