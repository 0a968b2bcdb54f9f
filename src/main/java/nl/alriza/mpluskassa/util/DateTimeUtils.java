package nl.alriza.mpluskassa.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DateTimeUtils {
	/**
	 * Date and time to the second, optional fraction, optional zone ("Z", "+01:00" or "+0100").
	 */
	private static final Pattern ISO8601 = Pattern.compile(
			"(\\d{4}-\\d{2}-\\d{2}T\\d{2}:\\d{2}:\\d{2})(?:\\.(\\d+))?(Z|[+-]\\d{2}:?\\d{2})?");

	/**
	 * Parses e.g. "2026-12-16T10:00:00+01:00", "2026-12-16T10:00:00.250+0100" or
	 * "2026-12-16T09:00:00Z". Without a zone the time is taken as local time. Null gives null.
	 */
	public static Date iso8601StringToDate(String text) throws ParseException {
		if (text == null) {
			return null;
		}
		Matcher m = ISO8601.matcher(text.trim());
		if (!m.matches()) {
			throw new ParseException("Not an ISO 8601 date-time: " + text, 0);
		}
		String zone = m.group(3);
		SimpleDateFormat format;
		String value;
		if (zone == null) {
			format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
			value = m.group(1);
		} else {
			format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
			value = m.group(1) + (zone.equals("Z") ? "+0000" : zone.replace(":", ""));
		}
		format.setLenient(false);
		Date date = format.parse(value);

		String fraction = m.group(2);
		if (fraction != null) {
			// Only milliseconds are kept: ".5" is 500 ms, ".123456" is 123 ms.
			String millis = (fraction + "00").substring(0, 3);
			date = new Date(date.getTime() + Integer.parseInt(millis));
		}
		return date;
	}
}
