/*
 * Formats epoch timestamps into date, weekday and hour strings with Joda-Time, in a fixed UTC
 * offset in milliseconds, the default zone or a named zone. It also maps weekday numbers to
 * localized names cut to three characters. Formatters return an empty string when a pattern or
 * offset is rejected.
 */
package io.dailyweather.weather.forecast.utils;

import android.content.Context;
import android.provider.Settings;

import io.dailyweather.weather.forecast.R;

import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;

public class TimeUtils 
{
	/**
	 * Gives text like "Mon, Jan 05"; the combined-date methods compare against it.
	 */
	public static final String DATE_FORMAT = "EEE, MMM dd";

	public static String getCurrentDate(Context context, int timeOffset) {
		StringBuilder time = new StringBuilder();
		String dayOfWeek = TimeUtils.getDateTimeByOffSet(System.currentTimeMillis(), timeOffset, DATE_FORMAT);
		String date = TimeUtils.getDateByOffset(context, System.currentTimeMillis(), timeOffset);
		// Both strings use DATE_FORMAT here, so the prefix test passes and the date is returned
		// alone.
		if (!date.startsWith(dayOfWeek))
			time.append(dayOfWeek).append(", ");
		time.append(date);
		return time.toString().trim();
	}

	public static String getCurrentDateWidget(Context context, int timeOffset){
		return TimeUtils.getDateTimeByOffSet(System.currentTimeMillis(), timeOffset, DATE_FORMAT).trim();
	}

	public static String getDateByOffset(Context context, long timeStamp, int timeOffSet) {
		try {
			// timeOffSet is milliseconds east of UTC; forOffsetMillis rejects values beyond a day
			// either way, which yields "".
			return DateTimeFormat.forPattern(DATE_FORMAT).print(new DateTime(timeStamp, DateTimeZone.forOffsetMillis(timeOffSet)));
		} catch (Exception e) {
			return "";
		}
	}

	public static String getDateByOffset(Context context, int timeOffSet, String format, long timeStamp) {
		StringBuilder time = new StringBuilder();
		// Format "EEEE" gives "Monday", not a prefix of "Mon, Jan 05", so the result is "Monday,
		// Mon, Jan 05"; "EEE" adds nothing.
		String dayOfWeek = getDateTimeByOffSet(timeStamp, timeOffSet, format);
		String date = getDateByOffset(context, timeStamp, timeOffSet);
		if (!date.startsWith(dayOfWeek))
			time.append(dayOfWeek).append(", ");
		time.append(date);
		return time.toString().trim();
	}
	
	public static String getDateFormat(Context context, long timestamp){
		try {
			// Uses the device's default zone, not a forecast offset.
			return DateTimeFormat.forPattern("MM/dd").print(new DateTime(timestamp, DateTimeZone.getDefault()));
		} catch (Exception e) {
			return "";
		}
	}
	
	// Convert a timestamp to a date using the given date/time format
		public static String getDateTimeByOffSet(long timestamp, int timeOffSet, String dateTimeFormat)
		{
			try {
				return DateTimeFormat.forPattern(dateTimeFormat).print(new DateTime(timestamp, DateTimeZone.forOffsetMillis(timeOffSet)));
			} catch (Exception e) {
				return "";
			}
		}
		
		/**
		 * No zone is passed, so the weekday follows the default zone.
		 */
		public static String getDayByDailyTime(long epochDayTime) {
			// epochDayTime is in seconds, as the forecast days' epochDate.
			return DateTimeFormat.forPattern("EEE").print(new DateTime(epochDayTime * 1000L));
		}
		
		/**
		 * Expects Calendar numbering, 1 Sunday to 7 Saturday; other values give "". Longer names
		 * are cut to three characters.
		 */
		public static String getDayOfWeekByInt(int dayOfWeek, Context context) {
			String day_week = "";
			switch (dayOfWeek) {
			case 1:
				day_week = context.getString(R.string.day_sunday);
				break;
			case 2:
				day_week = context.getString(R.string.day_monday);
				break;
			case 3:
				day_week = context.getString(R.string.day_tuesday);
				break;
			case 4:
				day_week = context.getString(R.string.day_wednesday);
				break;
			case 5:
				day_week = context.getString(R.string.day_thursday);
				break;
			case 6:
				day_week = context.getString(R.string.day_friday);
				break;
			case 7:
				day_week = context.getString(R.string.day_saturday);
				break;
			}
			return day_week.length() > 3 ? day_week.substring(0, 3) : day_week ;
		}
		
		public static String getSystemDateFormat(Context context){
	        // Returns null when this system setting has never been written.
	        return Settings.System.getString(context.getContentResolver(), "date_format");
	    }
		
		public static String getDayOfWeekString(final long epochDateTime, String timeZone, Context context)
		{	
			// An unrecognized zone ID falls back to GMT, shifting the weekday instead of failing.
			GregorianCalendar cal = new GregorianCalendar(TimeZone.getTimeZone(timeZone));
	        cal.setTimeInMillis(epochDateTime * 1000l);
	        String day_week = "";
			switch (cal.get(GregorianCalendar.DAY_OF_WEEK)) {
			case GregorianCalendar.SUNDAY:
				day_week = context.getString(R.string.day_sunday);
				break;
			case GregorianCalendar.MONDAY:
				day_week = context.getString(R.string.day_monday);
				break;
			case GregorianCalendar.TUESDAY:
				day_week = context.getString(R.string.day_tuesday);
				break;
			case GregorianCalendar.WEDNESDAY:
				day_week = context.getString(R.string.day_wednesday);
				break;
			case GregorianCalendar.THURSDAY:
				day_week = context.getString(R.string.day_thursday);
				break;
			case GregorianCalendar.FRIDAY:
				day_week = context.getString(R.string.day_friday);
				break;
			case GregorianCalendar.SATURDAY:
				day_week = context.getString(R.string.day_saturday);
				break;
			}
			return day_week.length() > 3 ? day_week.substring(0, 3) : day_week ;
		}
		
		public static String getHourTimeByOffset(int timeOffSet, String pattern) {
			try {
				// Formats the current moment: "HH:mm" with offset 3600000 gives the time one hour
				// ahead of UTC.
				return DateTimeFormat.forPattern(pattern).print(new DateTime(System.currentTimeMillis(), DateTimeZone.forOffsetMillis(timeOffSet)));
			} catch (Exception e) {
				return "";
			}
		}
}
