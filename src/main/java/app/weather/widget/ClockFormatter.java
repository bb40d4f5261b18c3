/*
 * Formats the current time into cached parts for the widgets, from a single shared instance. The
 * providers set the hour, minute, date and weekday patterns through the setters. update() then
 * formats the current instant into the cached strings that the getters return. The setters must
 * run before the first update, and the getters return null until update has run.
 */
package app.weather.widget;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats the current time into the parts the widgets draw, with the patterns the providers set.
 */
public class ClockFormatter {

	/**
	 * One instance is shared by every caller, so patterns set by one provider apply to all of
	 * them.
	 */
	private static final ClockFormatter instance = new ClockFormatter();

	private String hourPattern, minutePattern, monthPattern, dayPattern, yearPattern, weekPattern;
	private Locale weekLocale;
	private String amPm, hour, minute, second, month, day, year, weekday;

	public static ClockFormatter getInstance() {
		return instance;
	}

	public void setTimePattern(String hourPattern, String minutePattern) {
		this.hourPattern = hourPattern;
		this.minutePattern = minutePattern;
	}

	public void setDatePattern(String monthPattern, String dayPattern, String yearPattern) {
		this.monthPattern = monthPattern;
		this.dayPattern = dayPattern;
		this.yearPattern = yearPattern;
	}

	public void setWeekPattern(String pattern, Locale locale) {
		this.weekPattern = pattern;
		this.weekLocale = locale;
	}

	/**
	 * A pattern still null here makes the SimpleDateFormat constructor throw NullPointerException.
	 */
	public void update(Context context) {
		Date now = new Date(System.currentTimeMillis());
		Locale locale = Locale.getDefault();
		// AM/PM is formatted in English whatever the device locale.
		amPm = format("a", Locale.ENGLISH, now);
		hour = format(hourPattern, locale, now);
		minute = format(minutePattern, locale, now);
		// Seconds always use the fixed pattern "ss", which gives two digits.
		second = format("ss", locale, now);
		month = format(monthPattern, locale, now);
		day = format(dayPattern, locale, now);
		year = format(yearPattern, locale, now);
		// The weekday uses its own locale, set through setWeekPattern, not the default one.
		weekday = format(weekPattern, weekLocale, now);
	}

	private static String format(String pattern, Locale locale, Date date) {
		// A new formatter on each call means no SimpleDateFormat instance is ever shared, since it
		// is not thread-safe.
		return new SimpleDateFormat(pattern, locale).format(date);
	}

	public String getAmPm() {
		return amPm;
	}

	public String getHour() {
		return hour;
	}

	public String getMinute() {
		return minute;
	}

	public String getSecond() {
		return second;
	}

	public String getMonth() {
		return month;
	}

	public String getDay() {
		return day;
	}

	public String getYear() {
		return year;
	}

	public String getWeekday() {
		return weekday;
	}
}
