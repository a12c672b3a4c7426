/*
 * Title-cases text word by word, or upper-cases just the first character of the whole string.
 */
package io.dailyweather.weather.forecast.utils;

public class CapitalizeFirstLetter {

    public static String capitaliseName(String name) {
        String[] arr = name.split(" ");
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < arr.length; i++) {
            arr[i] = arr[i].trim().toLowerCase();
            // Empty pieces from repeated spaces are skipped, so "new  YORK" becomes "New York".
            if (arr[i].isEmpty()) {
                continue;
            }
            sb.append(arr[i].substring(0, 1).toUpperCase()).append(arr[i].substring(1)).append(" ");
        }
        return sb.toString().trim();
    }

    public static String capitaliseOnlyFirstLetter(String name) {
        // name must be non-empty, since substring(0, 1) needs one character.
        return name.substring(0, 1).toUpperCase() + name.substring(1);
    }

}
