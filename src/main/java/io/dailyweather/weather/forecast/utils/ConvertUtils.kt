/*
 * Top-level helpers that turn stored weather numbers into display text according to the units
 * chosen by the user, which are read through getUnitWindSpeed and getUnitTempt. Wind values are
 * treated as km/h, converted, and rounded to two decimals. Temperatures are treated as Fahrenheit
 * and turned into whole Celsius degrees when Celsius is chosen, unless a variant is given an
 * explicit source marker. The file also loads weather icons from asset PNGs or from a zero-based
 * drawable list, reads JSON values with defaults for null, and names a UV band.
 */
package io.dailyweather.weather.forecast.utils

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.widget.ImageView
import androidx.annotation.DrawableRes
import androidx.annotation.Nullable
import com.bumptech.glide.Glide
import com.google.gson.JsonElement
import io.dailyweather.weather.forecast.R
import io.dailyweather.weather.forecast.view.activity.UnitTemperature
import io.dailyweather.weather.forecast.view.activity.UnitWindSpeed
import java.io.IOException
import java.io.InputStream
import kotlin.math.roundToInt

/**
 * Each branch scales the km/h input, rounds it to two decimals with Math.round(x * 100) / 100.0,
 * and appends the unit label. For example, 10 km/h gives 6.21 in mph and 2.78 in m/s (10 / 3.6 =
 * 2.777…, times 100 rounds to 278).
 */
fun conventWindSpeed(context: Context, number: Float): String? {
    when (getUnitWindSpeed(context)) {
        UnitWindSpeed.mph -> {
            return (Math.round(number * 0.62137119223733 * 100) / 100.0).toString() + context.getString(R.string.mph)
        }
        UnitWindSpeed.fth -> {
            return (Math.round(number * 3280.8398950131 * 100) / 100.0).toString() + context.getString(R.string.fth)
        }
        UnitWindSpeed.nmh -> {
            return (Math.round(number * 0.53995726994149 * 100) / 100.0).toString() + context.getString(R.string.nmh)
        }
        UnitWindSpeed.inh -> {
            // 3.937008 × 10000 is inches per kilometre, so 1 km/h becomes 39370.08.
            return (Math.round(number * 3.937008 * 10000 * 100) / 100.0).toString() + context.getString(R.string.inh)
        }
        UnitWindSpeed.ms -> {
            return (Math.round(number / 3.6 * 100) / 100.0).toString() + context.getString(R.string.ms)
        }
        else -> {
            // The km/h choice, and any unit not listed above, passes the float through unrounded,
            // for example "12.5" followed by the km/h label.
            return number.toString() + context.getString(R.string.kmh)
        }
    }
}

/**
 * Applies the same conversions as conventWindSpeed but adds no unit label, for callers that show
 * the label separately.
 */
fun conventSpeed(context: Context, number: Float): String? {
    when (getUnitWindSpeed(context)) {
        UnitWindSpeed.mph -> {
            return (Math.round(number * 0.62137119223733 * 100) / 100.0).toString()
        }
        UnitWindSpeed.fth -> {
            return (Math.round(number * 3280.8398950131 * 100) / 100.0).toString()
        }
        UnitWindSpeed.nmh -> {
            return (Math.round(number * 0.53995726994149 * 100) / 100.0).toString()
        }
        UnitWindSpeed.inh -> {
            return (Math.round(number * 3.937008 * 10000  * 100) / 100.0).toString()
        }
        UnitWindSpeed.ms -> {
            return (Math.round(number / 3.6 * 100) / 100.0).toString()
        }
        else -> {
            return number.toString()
        }
    }
}

/**
 * With Celsius chosen the value is converted from Fahrenheit and rounded, so 68 becomes "20°".
 * Otherwise it is truncated toward zero, so 68.9 becomes "68°".
 */
fun convertTempt(context: Context, number: Float): String? {
    return if (context.getUnitTempt() == UnitTemperature.C) ((number - 32) * 5 / 9).roundToInt()
        .toString() + unit
    else number.toInt().toString() + unit
}
/**
 * Gives the same number as the two-argument convertTempt but without the degree suffix.
 */
fun convertTemptForMain(context: Context, number: Float): String? {
    return if (context.getUnitTempt() == UnitTemperature.C) ((number - 32) * 5 / 9).roundToInt()
        .toString()
    else number.toInt().toString()
}
/**
 * The marker "e" means a Fahrenheit input and "h" means a Celsius input, and conversion happens
 * only when the marker differs from the chosen unit. For example, 20 with "h" under Fahrenheit
 * becomes 20 × 1.8 + 32 = "68°". Values left unconverted are truncated and get ℃ for "h" and ℉ for
 * any other marker.
 */
fun convertTempt(context: Context, number: Float, units: String): String? {
    return if (context.getUnitTempt() == UnitTemperature.C && units.equals("e")) ((number - 32) * 5 / 9).roundToInt()
        .toString() + "℃"
    else if (context.getUnitTempt() == UnitTemperature.F && units.equals("h")) (number * 1.8f + 32).toInt()
        .toString() + unit
    else
        number.toInt().toString() + if (units.equals("h")) "℃" else "℉"
}

/**
 * Makes the same conversion choice as the three-argument convertTempt but adds no suffix. Here the
 * parameter unit hides the file-level unit constant.
 */
fun convertTemptSimple(context: Context, number: Float, unit: String): String? {
    return if (context.getUnitTempt() == UnitTemperature.C && unit.equals("e")) ((number - 32) * 5 / 9).roundToInt().toString() else
        if (context.getUnitTempt() == UnitTemperature.F && unit.equals("h")) (number * 1.8f + 32).toInt().toString()
            else number.toInt().toString()
}

/**
 * Integer form of the Fahrenheit-to-Celsius choice, for callers that compare or compute with the
 * temperature.
 */
fun convertTempInt(context: Context, number: Float): Int {
    return if (context.getUnitTempt() == UnitTemperature.C) ((number - 32) * 5 / 9).roundToInt() else number.toInt()
}

fun loadURL(context: Context, URL: String = "", imageView: ImageView) {
    Glide.with(context).load(URL)
        .into(imageView)
}

@Nullable
fun getIconBitmap(context: Context, icon: Int): Bitmap? {
    var bitmap: Bitmap? = null
    try {
        val inputStream: InputStream = context.assets.open("icon/icon$icon.png")
        bitmap = BitmapFactory.decodeStream(inputStream)
        inputStream.close()
    } catch (e: IOException) {
        e.printStackTrace()
    }
    return bitmap
}

@DrawableRes
fun getResIdIcon(icon: Int): Int {
    return iconList()[icon]
}

@DrawableRes
fun iconList(): MutableList<Int> {
    val iconList = mutableListOf<Int>()
    iconList.add(R.drawable.ic_twc_skycode_1)
    iconList.add(R.drawable.ic_twc_skycode_2)
    iconList.add(R.drawable.ic_twc_skycode_3)
    iconList.add(R.drawable.ic_twc_skycode_4)
    iconList.add(R.drawable.ic_twc_skycode_5)
    iconList.add(R.drawable.ic_twc_skycode_6)
    iconList.add(R.drawable.ic_twc_skycode_7)
    iconList.add(R.drawable.ic_twc_skycode_8)
    iconList.add(R.drawable.ic_twc_skycode_9)
    iconList.add(R.drawable.ic_twc_skycode_10)
    iconList.add(R.drawable.ic_twc_skycode_11)
    iconList.add(R.drawable.ic_twc_skycode_12)
    iconList.add(R.drawable.ic_twc_skycode_13)
    iconList.add(R.drawable.ic_twc_skycode_14)
    iconList.add(R.drawable.ic_twc_skycode_15)
    iconList.add(R.drawable.ic_twc_skycode_16)
    iconList.add(R.drawable.ic_twc_skycode_17)
    iconList.add(R.drawable.ic_twc_skycode_18)
    iconList.add(R.drawable.ic_twc_skycode_19)
    iconList.add(R.drawable.ic_twc_skycode_20)
    iconList.add(R.drawable.ic_twc_skycode_21)
    iconList.add(R.drawable.ic_twc_skycode_22)
    iconList.add(R.drawable.ic_twc_skycode_23)
    iconList.add(R.drawable.ic_twc_skycode_24)
    iconList.add(R.drawable.ic_twc_skycode_25)
    iconList.add(R.drawable.ic_twc_skycode_26)
    iconList.add(R.drawable.ic_twc_skycode_27)
    iconList.add(R.drawable.ic_twc_skycode_28)
    iconList.add(R.drawable.ic_twc_skycode_29)
    iconList.add(R.drawable.ic_twc_skycode_30)
    iconList.add(R.drawable.ic_twc_skycode_31)
    iconList.add(R.drawable.ic_twc_skycode_32)
    iconList.add(R.drawable.ic_twc_skycode_33)
    iconList.add(R.drawable.ic_twc_skycode_34)
    iconList.add(R.drawable.ic_twc_skycode_35)
    iconList.add(R.drawable.ic_twc_skycode_36)
    iconList.add(R.drawable.ic_twc_skycode_37)
    iconList.add(R.drawable.ic_twc_skycode_38)
    iconList.add(R.drawable.ic_twc_skycode_39)
    iconList.add(R.drawable.ic_twc_skycode_40)
    iconList.add(R.drawable.ic_twc_skycode_41)
    iconList.add(R.drawable.ic_twc_skycode_42)
    iconList.add(R.drawable.ic_twc_skycode_43)
    iconList.add(R.drawable.ic_twc_skycode_44)
    iconList.add(R.drawable.ic_twc_skycode_45)
    iconList.add(R.drawable.ic_twc_skycode_46)
    iconList.add(R.drawable.ic_twc_skycode_47)
    return iconList
}
// Drops the first and last character of a non-empty value and trims the rest
fun splitStringFromApi(str: String) = if (str != "null" && str.length > 0) str.substring(1, str.length-1).trim() else ""

/**
 * A JSON null becomes "" or zero. Other values go to Gson's accessors, which throw for arrays and
 * objects that do not hold a single primitive.
 */
fun toString(jsonElement: JsonElement): String = if (jsonElement.isJsonNull) "" else jsonElement.asString
fun toInt(jsonElement: JsonElement): Int = if (jsonElement.isJsonNull) 0 else jsonElement.asInt
fun toFloat(jsonElement: JsonElement): Float = if (jsonElement.isJsonNull) 0.0F else jsonElement.asFloat
fun toLong(jsonElement: JsonElement): Long = if (jsonElement.isJsonNull) 0 else jsonElement.asLong

/**
 * The bands are: up to 2 is low (negatives included), 3 to 5 moderate, 6 to 7 high, 8 to 10 very
 * high, and 11 or more extreme.
 */
fun getTextUV(uv: Int, context: Context) : String {
    return when {
        uv <= 2 -> context.getString(R.string.low_uv_index)
        uv > 2 && uv <= 5 -> context.getString(R.string.moderate_uv_index)
        uv > 5 && uv <= 7 -> context.getString(R.string.hight_uv_index)
        uv > 7 && uv <= 10 -> context.getString(R.string.very_hight_uv_index)
        else -> context.getString(R.string.extreme_uv_index)
    }
}


fun getCountryFromIP(context: Context){
}

/**
 * Reads the first locale of the device's system configuration, not any locale set for the app, and
 * lowercases its country. For example, en_US gives "us", and a locale with no country gives "".
 */
fun getCountryFromSystem(context: Context): String = Resources.getSystem().configuration.locales[0].country.lowercase()
