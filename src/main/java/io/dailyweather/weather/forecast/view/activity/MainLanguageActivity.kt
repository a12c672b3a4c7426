/*
 * Lists R.array.languages as plain rows; a tap turns the chosen entry into a Locale. That locale
 * is applied to the screen and saved in the settings before Home starts.
 */
package io.dailyweather.weather.forecast.view.activity

import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView

import com.zeugmasolutions.localehelper.LocaleAwareCompatActivity
import com.zeugmasolutions.localehelper.LocaleHelper

import io.dailyweather.weather.forecast.App
import io.dailyweather.weather.forecast.R
import io.dailyweather.weather.forecast.utils.Common
import io.dailyweather.weather.forecast.utils.setConfigLanguage
import io.dailyweather.weather.forecast.utils.setUseLanguageDevice

/**
 * The first-run screen: the user picks the app's language among those Common.convertLanguage
 * knows. The choice is kept, the first run is marked done and Home opens.
 */
class MainLanguageActivity : LocaleAwareCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_language)
        val languages = resources.getStringArray(R.array.languages)
        findViewById<ListView>(R.id.listLanguage).apply {
            adapter = ArrayAdapter(this@MainLanguageActivity, android.R.layout.simple_list_item_1, languages)
            // The position indexes the same array the adapter shows, so the row's text is what
            // gets converted.
            setOnItemClickListener { _, _, position, _ -> choose(languages[position]) }
        }
    }

    private fun choose(language: String) {
        // The !! requires every entry of R.array.languages to be one that convertLanguage maps to
        // a Locale; an unknown entry would crash here.
        val locale = Common.convertLanguage(language)!!
        LocaleHelper.setLocale(this, locale)
        // Only the language code is stored, and following the device language is turned off.
        setConfigLanguage(locale.language)
        setUseLanguageDevice(false)
        // Setting "install" to false records that the first run is done.
        App.dataStore.encode("install", false)
        startActivity(Intent(this, HomeActivity::class.java))
        // Finishing keeps Back on Home from returning to this picker.
        finish()
    }
}
