/*
 * Lets the user choose temperature, distance, wind speed and pressure units through four segmented
 * button groups. Each group starts on the stored setting. A tap writes the new unit through the
 * utils setters and posts an EventsBus constant on the default EventBus, so open screens can
 * react. A temperature tap also pushes an update broadcast to every placed home-screen widget
 * type. Temperature and wind speed taps also call ServiceRequestWorker.scheduleJobNow().
 */
package io.dailyweather.weather.forecast.view.activity

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import co.ceryle.segmentedbutton.SegmentedButtonGroup

import io.dailyweather.weather.forecast.R
import io.dailyweather.weather.forecast.appwidgets.WidgetProvider11
import io.dailyweather.weather.forecast.appwidgets.WidgetProvider12
import io.dailyweather.weather.forecast.appwidgets.WidgetProvider13
import io.dailyweather.weather.forecast.appwidgets.WidgetProvider14
import io.dailyweather.weather.forecast.appwidgets.WidgetProvider21
import io.dailyweather.weather.forecast.appwidgets.WidgetProvider22
import io.dailyweather.weather.forecast.appwidgets.WidgetProvider23
import io.dailyweather.weather.forecast.appwidgets.WidgetProvider24
import io.dailyweather.weather.forecast.appwidgets.WidgetProvider31
import io.dailyweather.weather.forecast.core.EventsBus
import io.dailyweather.weather.forecast.task.worker.ServiceRequestWorker
import io.dailyweather.weather.forecast.utils.getUnitPressure
import io.dailyweather.weather.forecast.utils.getUnitDistance
import io.dailyweather.weather.forecast.utils.getUnitSpeed
import io.dailyweather.weather.forecast.utils.getUnitTempt
import io.dailyweather.weather.forecast.utils.setUnit
import io.dailyweather.weather.forecast.utils.setUnitDistance
import io.dailyweather.weather.forecast.utils.setUnitPressure
import io.dailyweather.weather.forecast.utils.setUnitSpeed
import io.dailyweather.weather.forecast.utils.setUnitTempt
import io.dailyweather.weather.forecast.utils.setUnitWindSpeed
import io.dailyweather.weather.forecast.utils.UnitDistance
import io.dailyweather.weather.forecast.utils.UnitPressure
import io.dailyweather.weather.forecast.utils.UnitSpeed

import org.greenrobot.eventbus.EventBus

class SettingUnitsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting_units)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        val temptGroup = findViewById<SegmentedButtonGroup>(R.id.temptGroup)
        val distanceGroup = findViewById<SegmentedButtonGroup>(R.id.distanceGroup)
        val windSpeedGroup = findViewById<SegmentedButtonGroup>(R.id.windSpeedGroup)
        val pressureGroup = findViewById<SegmentedButtonGroup>(R.id.pressureGroup)

        // The toolbar's navigation icon acts like the back button.
        toolbar.setNavigationOnClickListener { onBackPressed() }

        // Button 0 is F and button 1 is C, the reverse of the UnitTemperature declaration order
        // (C, F), so this group maps positions by hand instead of by ordinal.
        temptGroup.setPosition(if (getUnitTempt(this) == UnitTemperature.F) 0 else 1)
        temptGroup.setOnClickedButtonListener {
            // Any index other than 0 maps to C.
            val unit = if (it == 0) UnitTemperature.F else UnitTemperature.C
            // Both setters receive the new unit before the event is posted, so a subscriber
            // reacting to the event already finds the new value stored.
            setUnitTempt(this, unit)
            setUnit(unit)
            EventBus.getDefault().post(EventsBus.CHANGE_SETTING_UNIT_TEMPERATURE)

            // Only the temperature group redraws widgets; distance and pressure taps stop at the
            // event.
            broadcastToWidget()
            ServiceRequestWorker.scheduleJobNow()
        }

        // The position is the unit's index in UnitDistance.values(), so the layout's buttons must
        // follow the enum's declaration order; the same holds for wind speed and pressure.
        // Example: the third declared constant selects button 2.
        distanceGroup.setPosition(UnitDistance.values().indexOf(getUnitDistance()))
        distanceGroup.setOnClickedButtonListener {
            // The clicked index is used directly as an array index, so a group with more buttons
            // than enum constants would throw ArrayIndexOutOfBoundsException.
            setUnitDistance(UnitDistance.values()[it])
            EventBus.getDefault().post(EventsBus.CHANGE_SETTING_UNIT_DISTANCE)
        }

        windSpeedGroup.setPosition(UnitSpeed.values().indexOf(getUnitSpeed()))
        windSpeedGroup.setOnClickedButtonListener {
            // UnitWindSpeed.valueOf throws IllegalArgumentException unless the lowercased
            // UnitSpeed name equals one of kmh, mph, fth, inh, nmh or ms; for example, a name MS
            // becomes ms.
            setUnitSpeed(UnitSpeed.values()[it])
            // The displays that convert with UnitWindSpeed read this second store.
            setUnitWindSpeed(this, UnitSpeed.values()[it].toString(), UnitWindSpeed.valueOf(UnitSpeed.values()[it].name.lowercase()))
            EventBus.getDefault().post(EventsBus.CHANE_SETTING_UNIT_WIND_SPEED)

            ServiceRequestWorker.scheduleJobNow()
        }

        pressureGroup.setPosition(UnitPressure.values().indexOf(getUnitPressure()))
        pressureGroup.setOnClickedButtonListener {
            setUnitPressure(UnitPressure.values()[it])
            EventBus.getDefault().post(EventsBus.CHANGE_SETTING_UNIT_PRESSURE)
        }
    }

    /**
     * Sends an update broadcast to each of the nine widget provider types in turn; each helper
     * does nothing for a provider with no widget placed.
     */
    fun broadcastToWidget() {
        sendBroadcast11()
        sendBroadcast12()
        sendBroadcast13()
        sendBroadcast14()
        sendBroadcast21()
        sendBroadcast22()
        sendBroadcast23()
        sendBroadcast24()
        sendBroadcast31()
    }

    /**
     * Gets the IDs of all placed WidgetProvider11 widgets and, only if there is at least one,
     * sends an explicit ACTION_APPWIDGET_UPDATE intent carrying exactly those IDs in
     * EXTRA_APPWIDGET_IDS. The ComponentName and the intent must name the same class, or the IDs
     * would belong to another provider.
     */
    private fun sendBroadcast11() {
        val ids = AppWidgetManager.getInstance(application).getAppWidgetIds(ComponentName(application, WidgetProvider11::class.java))
        if (ids.isNotEmpty()) {
            val updateIntent = Intent(this, WidgetProvider11::class.java)
            updateIntent.action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
            updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids)
            sendBroadcast(updateIntent)
        }
    }
    /**
     * Same steps as sendBroadcast11, for WidgetProvider12.
     */
    private fun sendBroadcast12() {
        val ids = AppWidgetManager.getInstance(application).getAppWidgetIds(ComponentName(application, WidgetProvider12::class.java))
        if (ids.isNotEmpty()) {
            val updateIntent = Intent(this, WidgetProvider12::class.java)
            updateIntent.action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
            updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids)
            sendBroadcast(updateIntent)
        }
    }

    /**
     * Same steps, for WidgetProvider13.
     */
    private fun sendBroadcast13() {
        val ids = AppWidgetManager.getInstance(application).getAppWidgetIds(ComponentName(application, WidgetProvider13::class.java))
        if (ids.isNotEmpty()) {
            val updateIntent = Intent(this, WidgetProvider13::class.java)
            updateIntent.action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
            updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids)
            sendBroadcast(updateIntent)
        }
    }

    /**
     * Same steps, for WidgetProvider14.
     */
    private fun sendBroadcast14() {
        val ids = AppWidgetManager.getInstance(application).getAppWidgetIds(ComponentName(application, WidgetProvider14::class.java))
        if (ids.isNotEmpty()) {
            val updateIntent = Intent(this, WidgetProvider14::class.java)
            updateIntent.action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
            updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids)
            sendBroadcast(updateIntent)
        }
    }

    /**
     * Same steps, for WidgetProvider21.
     */
    private fun sendBroadcast21() {
        val ids = AppWidgetManager.getInstance(application).getAppWidgetIds(ComponentName(application, WidgetProvider21::class.java))
        if (ids.isNotEmpty()) {
            val updateIntent = Intent(this, WidgetProvider21::class.java)
            updateIntent.action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
            updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids)
            sendBroadcast(updateIntent)
        }
    }

    /**
     * Same steps, for WidgetProvider22.
     */
    private fun sendBroadcast22() {
        val ids = AppWidgetManager.getInstance(application).getAppWidgetIds(ComponentName(application, WidgetProvider22::class.java))
        if (ids.isNotEmpty()) {
            val updateIntent = Intent(this, WidgetProvider22::class.java)
            updateIntent.action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
            updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids)
            sendBroadcast(updateIntent)
        }
    }

    /**
     * Same steps, for WidgetProvider23.
     */
    private fun sendBroadcast23() {
        val ids = AppWidgetManager.getInstance(application).getAppWidgetIds(ComponentName(application, WidgetProvider23::class.java))
        if (ids.isNotEmpty()) {
            val updateIntent = Intent(this, WidgetProvider23::class.java)
            updateIntent.action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
            updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids)
            sendBroadcast(updateIntent)
        }
    }

    /**
     * Same steps, for WidgetProvider24.
     */
    private fun sendBroadcast24() {
        val ids = AppWidgetManager.getInstance(application).getAppWidgetIds(ComponentName(application, WidgetProvider24::class.java))
        if (ids.isNotEmpty()) {
            val updateIntent = Intent(this, WidgetProvider24::class.java)
            updateIntent.action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
            updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids)
            sendBroadcast(updateIntent)
        }
    }

    /**
     * Same steps, for WidgetProvider31.
     */
    private fun sendBroadcast31() {
        val ids = AppWidgetManager.getInstance(application).getAppWidgetIds(ComponentName(application, WidgetProvider31::class.java))
        if (ids.isNotEmpty()) {
            val updateIntent = Intent(this, WidgetProvider31::class.java)
            updateIntent.action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
            updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids)
            sendBroadcast(updateIntent)
        }
    }
}
