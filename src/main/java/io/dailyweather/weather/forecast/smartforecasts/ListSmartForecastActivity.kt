/*
 * Loads a JSON asset of smart forecast templates on a background thread and shows them in a grid.
 * onCreate sets the layout, makes the toolbar's navigation button act as back, then starts
 * loadSmartForecast. That method parses each array item into a SmartForecast with its
 * RangeCondition list and hands the finished list to showSmartForecast on the main thread.
 * showSmartForecast gives the RecyclerView a grid layout and a SmartForecastAdapter over that
 * list.
 */
package io.dailyweather.weather.forecast.smartforecasts

import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.dailyweather.weather.forecast.R
import io.dailyweather.weather.forecast.ext.findResourceByName
import io.dailyweather.weather.forecast.ext.readTextFromAssets
import org.json.JSONArray
import org.json.JSONException
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class ListSmartForecastActivity : AppCompatActivity() {

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_list_smart_forecast)
    initToolbar()
    loadSmartForecast()
  }

  private fun initToolbar() {
    findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { onBackPressed() }
  }

  private fun loadSmartForecast() {
    // The whole list is emitted once, after every item has parsed, so a single bad item means no
    // list reaches showSmartForecast.
    Observable.create<List<SmartForecast>> { s ->
      try {
        val json = readTextFromAssets("smartforecast.json")
        val arr = JSONArray(json)
        val smartForecasts = mutableListOf<SmartForecast>()
        for (i in 0 until arr.length()) {
          val item = arr.getJSONObject(i)
          // The same iconId string is looked up as both a drawable and a string resource, so each
          // template needs both resources under that name.
          val iconRes = findResourceByName(item.getString("iconId"), "drawable")
          val title =
            getString(findResourceByName(item.getString("iconId"), "string"))
          val conditions = item.getJSONArray("conditions")
          val realConditions = mutableListOf<RangeCondition>()
          for (j in 0 until conditions.length()) {
            val detail = conditions.getJSONObject(j)
            val condition = detail.getString("condition")
            // Each condition object must carry all four integer keys; getInt throws JSONException
            // when one is missing or not numeric.
            val minAcceptable = detail.getInt("min_acceptable")
            val maxAcceptable = detail.getInt("max_acceptable")
            val min = detail.getInt("min")
            val max = detail.getInt("max")

            val conditionType = getConditionByName(condition)
            realConditions.add(
              RangeCondition(
                conditionType,
                minAcceptable,
                maxAcceptable,
                min,
                max
              )
            )
          }
          // Every template is built with id 0, which SmartForecastDb.insert takes as not yet
          // stored, so saving one adds a new row rather than updating.
          smartForecasts.add(
            SmartForecast(
              0, iconRes,
              title,
              realConditions
            )
          )
        }
        s.onNext(smartForecasts)
      } catch (e: JSONException) {
        e.printStackTrace()
      }
      s.onCompleted()
    }.subscribeOn(Schedulers.newThread())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe({ showSmartForecast(it) }, { Log.wtf(javaClass.simpleName, it.localizedMessage) })
  }

  private fun showSmartForecast(smartForecasts: List<SmartForecast>) {
    // The column count comes from an integer resource, so it can differ between resource
    // configurations.
    findViewById<RecyclerView>(R.id.listView).layoutManager =
      GridLayoutManager(this, resources.getInteger(R.integer.column_smart_forecast))

    findViewById<RecyclerView>(R.id.listView).adapter = SmartForecastAdapter(this, smartForecasts)
  }

}
