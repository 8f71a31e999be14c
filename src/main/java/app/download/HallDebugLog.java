/*
 * Console logging wrapper whose output is switched on by initLogging, which turns it on when a
 * marker directory exists. info, error, verbose and debug share one pattern: a one-time first-call
 * step, then an Android Log call only when debugEnabled is set, with a null message printed as
 * "null". debug and errorAndWrite also pass the text to writeToFile, which writes only when
 * fileLogging is set.
 */
package app.download;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

public final class HallDebugLog {
	private static boolean debugEnabled;
	private static boolean fileLogging = false;

	private static FileWriter logWriter;

	/**
	 * Cleared by the first call to any of the level methods, so the first-call branch runs once
	 * per process.
	 */
	private static boolean firstCall = true;
	
	private static String debugFilePath = "/data/data/com.example.player/man/debug.txt";
	private static String debugDirPath = "/sdcard/debugco";
	
	private static String logFilePath = "/sdcard/pthall-log.txt"; 
	
	public static void initLogging() {
		File debugDir = new File(debugDirPath);
		// Console logging is on only when this directory existed at the last initLogging call.
		// Before the first call it stays false.
		debugEnabled = debugDir.exists();
		// fileLogging is never set to true in this class, so no file is opened here.
		if (fileLogging) {
			try	{
				File log = new File(logFilePath);
				// A log larger than 10 MB (10485760 bytes) is deleted, then reopened in append
				// mode.
				if (log.exists() && log.length() > 1024 * 1024 * 10) {
					log.delete();
				}
				logWriter = new FileWriter(logFilePath, true);
				logWriter
					.write("\n\n"
							+ "------------BEGIN-----------------------"
							+ "\n\n");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}		
	}

	public static void writeToFile(String tag, String msg) {
		if (fileLogging) {
			// Each file line is the current Date's toString, the tag and the message, separated by
			// " | ".
			String sLogMsg = new Date() + " | " + tag + " | " + msg + "\n";
			try {
				logWriter.write(sLogMsg);
				logWriter.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static final void info(Object obj) {
		// The one-argument forms of info, error and debug all use the tag "HallDebug".
		info("HallDebug", obj);
	}

	public static final void info(String tag, Object obj) {
		if (firstCall) {
			prepare();
			firstCall = false;
		}
		if (debugEnabled) {
			// null is logged as the text "null" instead of failing on toString.
			if (null == obj) {
				obj = "null";
			}
			Log.i(tag, obj.toString());
		}
	}

	public static final void error(Object obj) {
		error("HallDebug", obj);
	}

	public static final void error(String tag, Object obj) {
		if (firstCall) {
			prepare();
			firstCall = false;
		}
		if (debugEnabled) {
			if (null == obj) {
				obj = "null";
			}
			Log.e(tag, obj.toString());
		}
	}

	public static final void verbose(String tag, Object obj) {
		if (firstCall) {
			prepare();
			firstCall = false;
		}
		if (debugEnabled) {
			if (null == obj) {
				obj = "null";
			}
			Log.v(tag, obj.toString());
		}
	}

	public static final void debug(Object obj) {
		debug("HallDebug", obj);
	}

	public static final void debug(String tag, Object obj) {
		// The file write happens before the enabled check, so it does not depend on debugEnabled.
		writeToFile(tag, String.valueOf(obj));
		
		if (firstCall) {
			prepare();
			firstCall = false;
		}
		if (debugEnabled) {
			if (null == obj) {
				obj = "null";
			}
			Log.d(tag, obj.toString());
		}
	}

	public static void errorAndWrite(String tag, String msg) {
		// Written to the console regardless of debugEnabled.
		Log.e(tag, msg);
		writeToFile(tag, msg);
	}

	public static void setEnabled(boolean enabled) {
		// Intentionally does nothing.
	}

	public static boolean isEnabled() {
		// Reports only the initLogging result; setEnabled never changes it.
		return debugEnabled;
	}

	private static void prepare() {
	}

}
