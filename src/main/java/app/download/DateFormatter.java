/*
 * Converts a timestamp string to epoch milliseconds, choosing the conversion by the string's form.
 */
package app.download;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Reads the server's "active_at" time into epoch milliseconds: epoch seconds, as the server
 * sends it, or a "yyyy-MM-dd HH:mm:ss" date.
 */
public class DateFormatter {
	public static long parse(String date) throws ParseException {
		if (date.matches("\\d+")) {
			// All digits are read as seconds, so "1500" gives 1500000.
			return Long.parseLong(date) * 1000L;
		}
		// The date is read in the device's default time zone. A string in neither form throws
		// ParseException.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(date).getTime();
	}
}
