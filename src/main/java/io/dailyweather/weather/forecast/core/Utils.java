/*
 * Treats null and the empty string alike as empty.
 */
package io.dailyweather.weather.forecast.core;

public class Utils {
	public static boolean isEmpty(String value) {
		return value == null || value.isEmpty();
	}
}
