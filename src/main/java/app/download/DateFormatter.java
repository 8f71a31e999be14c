package app.download;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Reads the server's "active_at" time ("yyyy-MM-dd HH:mm:ss") into epoch milliseconds.
 */
public class DateFormatter {
	public static long parse(String date) throws ParseException {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(date).getTime();
	}
}
