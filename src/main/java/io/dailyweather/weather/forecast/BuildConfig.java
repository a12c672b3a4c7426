package io.dailyweather.weather.forecast;

/**
 * Written by hand: the Android Gradle plugin generates this class, Maven does not. Only the
 * member the code reads.
 */
public final class BuildConfig {
    public static final String APPLICATION_ID = "io.dailyweather.weather.forecast";
    public static final String VERSION_NAME = "1.0";
}
