/*
 * Loads typefaces from assets through App's application context and caches them by asset path, so
 * later requests reuse the same Typeface. The public getters only name fixed paths and all share
 * one synchronized loader.
 */
package io.dailyweather.weather.forecast.utils;

import android.graphics.Typeface;

import io.dailyweather.weather.forecast.App;

import java.util.HashMap;
import java.util.Map;

public class FontUtils 
{
	private static final Map<String, Typeface> fontCache = new HashMap<>();

	/**
	 * Load typeface by asset's path
	 *
	 * @param fontPath
	 *            Font path in asset
	 * @return Typeface from font asset Null if load fail
	 */
	private static Typeface loadTypeface(String fontPath) {
		try {
			// Locking the whole check-and-put stops two threads creating one font twice; a load
			// that throws is not cached, returns null and is retried next call.
			synchronized (fontCache) {
				if (!fontCache.containsKey(fontPath)) {
					Typeface tf = Typeface.createFromAsset(App.appContext.getAssets(), fontPath);
					fontCache.put(fontPath, tf);
				}

				return fontCache.get(fontPath);
			}

		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * @return Roboto Light typeface **/
	public static Typeface getRobotoLightTypeface() 
	{
		return loadTypeface("fonts/Roboto-Light.ttf");
	}

	/**
	 * @return Roboto Regular typeface **/
	public static Typeface getRobotoRegularTypeface() 
	{
		return loadTypeface("fonts/Roboto-Regular.ttf");
	}
	
	public static Typeface getRobotoCondensedBoldTypeface() 
	{
		return loadTypeface("fonts/RobotoCondensed-Bold.ttf");
	}
	
	public static Typeface getRobotoCondensedRegularTypeface() 
	{
		return loadTypeface("fonts/RobotoCondensed-Regular.ttf");
	}
	
	public static Typeface getHelveticaNeueThinTypeface()
	{
		return loadTypeface("fonts/HelveticaNeue-Thin.otf");
	}

	public static Typeface getClockTypeface()
	{
		return loadTypeface("fonts/Clock2017R.ttf");
	}
}
