/*
 * One daypart's pollen readings for grass, tree and ragweed, each as an index and its category
 * text.
 */
package io.dailyweather.weather.forecast.core

data class Pollen(
    var daypartName: String,
    var grassPollenIndex: Int,
    var treePollenIndex: Int,
    var ragweedPollenIndex: Int,
    var grassPollenCategory: String,
    var treePollenCategory: String,
    var ragweedPollenCategory: String
)
