/*
 * Groups image path strings under a named folder, with its first image's path and a selection
 * flag. add appends paths in call order and keeps duplicates.
 */
package io.dailyweather.weather.forecast.core

class Folder(name: String = "", firstImageContainedPath: String = "") {
  var name = ""
  var firstImageContainedPath = ""
  var images = ArrayList<String>()
  var isSelected = false

  init {
    this.name = name
    this.firstImageContainedPath = firstImageContainedPath
  }

  fun add(imageItem: String) {
    images.add(imageItem)
  }
}
