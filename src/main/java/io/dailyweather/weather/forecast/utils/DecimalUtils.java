/*
 * Rounds by scaling: 3.14159 with 2 places becomes 314.159, rounds to 314, returns 3.14.
 */
package io.dailyweather.weather.forecast.utils;

public class DecimalUtils {
    public static double round(double value, int places) {
        if (places < 0) throw new IllegalArgumentException();

        long factor = (long) Math.pow(10, places);
        value = value * factor;
        long tmp = Math.round(value);
        return (double) tmp / factor;
    }

}
