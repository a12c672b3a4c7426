/*
 * Converts millibars to other units; psi, inHg and mmHg are rounded to two decimals, bar and kPa
 * are not.
 */
package io.dailyweather.weather.forecast.utils;

public class PressureUtils {

    public static float convertMillibarToPsi(float millibars) {
        // The rounded double is parsed back to float: 1013.25 mb times 0.0145037738 is about
        // 14.696, giving 14.7.
        return Float.parseFloat(String.valueOf(DecimalUtils.round(millibars * 0.0145037738, 2)));
    }

    public static float convertMillibarToInchMercury(float millibars) {
        return Float.parseFloat(String.valueOf(DecimalUtils.round(millibars * 0.0296133971, 2)));
    }

    public static float convertMillibarToMillimeterMercury(float millibars) {
        return Float.parseFloat(String.valueOf(DecimalUtils.round(millibars * 0.7500637554, 2)));
    }

    public static float convertMillibarToBar(float millibars){
        return (float) (millibars * 0.001);
    }

    public static float convertMillibarToKilopascal(float millibars){
        return (float) (millibars * 0.1);
    }
}
