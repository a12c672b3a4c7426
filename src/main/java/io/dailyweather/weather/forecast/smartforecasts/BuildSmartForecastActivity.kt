/*
 * Edits the SmartForecast passed in the intent: it shows the forecast's title and one slider row
 * per range condition, and lets the user add unused condition types, delete rows, adjust
 * acceptable ranges and pick a date. Condition templates are parsed from a JSON asset on a
 * background thread and appended to allConditions on the main thread, and the add dialog filters
 * them against the forecast's current types. Each slider writes straight into the RangeCondition
 * held in the forecast's list, so the save action persists whatever the sliders last reported. The
 * asset subscription is cancelled in onDestroy.
 */
package io.dailyweather.weather.forecast.smartforecasts

import android.os.Bundle
import android.view.LayoutInflater
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.datetime.datePicker
import com.afollestad.materialdialogs.list.listItemsSingleChoice
import com.jaygoo.widget.OnRangeChangedListener
import com.jaygoo.widget.RangeSeekBar

import io.dailyweather.weather.forecast.R
import io.dailyweather.weather.forecast.core.City
import io.dailyweather.weather.forecast.core.api.WeatherChannelApi
import io.dailyweather.weather.forecast.ext.readTextFromAssets
import io.dailyweather.weather.forecast.helper.DatabaseHelper

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import kotlinx.android.synthetic.main.condition_range.view.*
import kotlinx.android.synthetic.main.create_smart_forecasts.*

import org.json.JSONArray

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

class BuildSmartForecastActivity : AppCompatActivity() {

    /**
     * Read lazily from the intent extra; every use below dereferences it with !!, so the activity
     * expects that extra to be present.
     */
    private val smartForecast: SmartForecast? by lazy {
        intent.getParcelableExtra<SmartForecast>(EXTRA_SMART_FORECAST)
    }

    /**
     * Templates loaded by readAllConditions; until that load delivers, this list is empty and the
     * add dialog offers no items.
     */
    private val allConditions = arrayListOf<RangeCondition>()

    private val compositeSubscription = CompositeSubscription()

    /**
     * Holds the date chosen in showDialogPickDate.
     */
    private var calendar: Calendar? = null
    private var city: City? = null

    companion object {
        const val EXTRA_SMART_FORECAST = "smart_forecast"

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.create_smart_forecasts)

        initToolbar()
        // Rows for existing conditions come from the forecast itself, so they can be built before
        // the templates finish loading.
        initViewsForSmartForecast()
        readAllConditions()
    }

    private fun initToolbar() {
        toolbar.setNavigationOnClickListener { onBackPressed() }

        toolbar.inflateMenu(R.menu.build_smart_forecast)
        // Returns true for every item, so each click is consumed; an empty name blocks saving and
        // moves focus to the name field, otherwise the title is copied into the forecast, inserted
        // through SmartForecastDb and the screen closes.
        toolbar.setOnMenuItemClickListener {
            if (it.itemId == R.id.save && actionName.text.toString().isEmpty()) {
                Toast.makeText(this, R.string.name_not_empty, Toast.LENGTH_LONG).show()
                actionName.requestFocus()
            } else if (it.itemId == R.id.save) {
                smartForecast!!.title = actionName.text.toString()
                SmartForecastDb.getInstance(this).insert(smartForecast!!)
                finish()
            }
            true
        }
    }

    private fun initViewsForSmartForecast() {
        actionName.setText(smartForecast!!.title)

        addCondition.setOnClickListener {
            showDialogAddCondition()
        }

        addTime.setOnClickListener {
            showDialogPickDate()
        }

        addLocation.setOnClickListener {
            showDialogChooseLocation()
        }

        smartForecast!!.conditions.forEach {
            addCondition(it)
        }
    }

    private fun showDialogPickDate() {
        val dialog = MaterialDialog(this)
        // Earliest selectable date is tomorrow
        val calendar = Calendar.getInstance().apply {
            add(Calendar.DAY_OF_YEAR, 1)
        }
        // The first argument is the picker's lower bound, so dates before tomorrow cannot be
        // chosen.
        dialog.datePicker(calendar) { _, datetime ->
            val simpleDateFormat = SimpleDateFormat(
                "EEEE, dd MMMM yyyy", Locale.getDefault()
            )
            // The pattern gives the weekday name, a two-digit day, the full month name and a
            // four-digit year in the device locale.
            addTime.text = simpleDateFormat.format(datetime.time)
            this.calendar = datetime
        }
        dialog.show()
    }

    private fun showDialogAddCondition() {
        val remainingConditions = arrayListOf<RangeCondition>()
        val items = arrayListOf<String>()

        // Conditions whose type is already on the forecast are skipped. The remaining list and the
        // label list are filled in step, so a dialog index maps to the same condition in both.
        allConditions.forEach {
            if (smartForecast!!.conditions.none { c -> c.conditionType == it.conditionType }) {
                remainingConditions.add(it)
                items.add(getString(it.conditionType.title))
            }
        }

        val dialog = MaterialDialog(this)
        dialog.title(text = getString(R.string.label_add_condition))
        // With waitForPositiveButton false, tapping an item runs the callback at once; the index
        // selects from remainingConditions. The added object is the template instance itself, so
        // later slider changes also alter the matching entry in allConditions.
        dialog.listItemsSingleChoice(
            items = items, waitForPositiveButton = false
        ) { _, index, _ ->
            smartForecast!!.conditions.add(remainingConditions[index])
            addCondition(remainingConditions[index])
        }
        dialog.show()
    }

    private fun showDialogChooseLocation() {
        val allCity = DatabaseHelper.getInstance(this).allCity
        val items = arrayListOf<String>()

        // One label per city in the same order; the current-location city gets a generic label
        // instead of its name.
        allCity.forEach {
            if (it.isCurrentCity) items.add(getString(R.string.current_location))
            else items.add(it.localizedName)
        }

        val dialog = MaterialDialog(this)
        dialog.title(R.string.title_dialog_pick_location)
        dialog.listItemsSingleChoice(
            items = items, waitForPositiveButton = false) { _, _, _ ->

        }
        dialog.show()
    }

    /**
     * Inflates a condition row and a separator without attaching them, then adds both to the
     * container at the end; the delete button removes both views and takes the condition out of
     * the forecast's list, so a deleted type shows up again in the add dialog.
     */
    private fun addCondition(condition: RangeCondition) {
        val lineBreakView = LayoutInflater.from(this)
            .inflate(
                R.layout.line_break, container, false
            )
        val conditionView = LayoutInflater.from(this)
            .inflate(
                R.layout.condition_range, container, false
            )

        conditionView.label.setText(condition.conditionType.title)
        conditionView.delete.setOnClickListener {
            container.removeView(lineBreakView)
            container.removeView(conditionView)
            smartForecast!!.conditions.remove(condition)
        }
        conditionView.acceptableRange.apply {
            // Format "0" shows thumb values as whole numbers, and the unit from the condition's
            // filter is appended to each indicator.
            setIndicatorTextDecimalFormat("0")
            setIndicatorTextStringFormat("%s" + condition.filter.getUnit(this@BuildSmartForecastActivity))
            // The track spans min to max, and the thumbs start at the acceptable bounds.
            setRange(condition.min.toFloat(), condition.max.toFloat())
            setProgress(condition.minAcceptable.toFloat(), condition.maxAcceptable.toFloat())

            // For AQI, the progress colour is taken from the upper acceptable bound, matching what
            // the listener does when the right thumb moves.
            if (condition.conditionType == ConditionType.AQI){
                val colorAqi = WeatherChannelApi.getColorAqi(this@BuildSmartForecastActivity, condition.maxAcceptable)
                setProgressColor(progressDefaultColor, colorAqi)
            }

            setOnRangeChangedListener(object : OnRangeChangedListener {
                override fun onRangeChanged(
                    view: RangeSeekBar?,
                    leftValue: Float,
                    rightValue: Float,
                    isFromUser: Boolean
                ) {
                    // Float thumb values are truncated, so 23.7 is stored as 23.
                    condition.minAcceptable = leftValue.toInt()
                    condition.maxAcceptable = rightValue.toInt()

                    if (condition.conditionType == ConditionType.AQI){
                        val colorAqi = WeatherChannelApi.getColorAqi(
                            this@BuildSmartForecastActivity, rightValue.toInt())

                        setProgressColor(progressDefaultColor, colorAqi)
                    }
                }

                override fun onStartTrackingTouch(view: RangeSeekBar?, isLeft: Boolean) {
                }

                override fun onStopTrackingTouch(view: RangeSeekBar?, isLeft: Boolean) {
                }
            })
        }
        // The row goes before its separator, so each condition is followed by its own line break.
        container.addView(conditionView)
        container.addView(lineBreakView)
    }

    private fun readAllConditions() {
        compositeSubscription.add(
            Observable
                .create<ArrayList<RangeCondition>> {
                    // Each array element needs the keys condition, min, max, min_acceptable and
                    // max_acceptable; a missing key or an unknown condition name throws, the error
                    // reaches the callback that only prints the trace, and allConditions stays
                    // empty.
                    val json = readTextFromAssets("conditions.json")
                    val conditionsArray = JSONArray(json)

                    val list = arrayListOf<RangeCondition>()
                    for (i in 0 until conditionsArray.length()) {
                        val filterObject = conditionsArray.getJSONObject(i)
                        val conditionName = filterObject.getString("condition")
                        val type = getConditionByName(conditionName)
                        val min = filterObject.getInt("min")
                        val max = filterObject.getInt("max")
                        val minAcceptable = filterObject.getInt("min_acceptable")
                        val maxAcceptable = filterObject.getInt("max_acceptable")
                        // The constructor takes the acceptable bounds before the full range, which
                        // is a different order from the one the keys are read in.
                        list.add(
                            RangeCondition(type, minAcceptable, maxAcceptable, min, max)
                        )
                    }
                    it.onNext(list)
                    it.onCompleted()
                }
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    allConditions.addAll(it)
                }, { it.printStackTrace() })
        )
    }

    override fun onDestroy() {
        // Cancelled before super.onDestroy so a late parse result is not delivered to a destroyed
        // activity.
        compositeSubscription.unsubscribe()
        super.onDestroy()
    }
}
