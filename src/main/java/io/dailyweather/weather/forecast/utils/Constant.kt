/*
 * Shared constants: enable and disable flags, map key names, and the percent and degree suffixes
 * appended to displayed values.
 */
package io.dailyweather.weather.forecast.utils

const val ENABLE = 1
const val DISABLE = 0

const val value = "value"
const val key = "key"
const val image = "image"
const val percent ="%"
const val unit = "°"
const val AD_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
