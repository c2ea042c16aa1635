package net.jalsaza.tools;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

/*
 * PLog implements easy logging to LogCat (Android environment)
 * and to console independently if we're in Android environment
 * or somewhere else (Java runtime environment)
 */

public class PLog {

	/**
	 * Lower numbers are more severe. A message is printed when its level is at most the current
	 * log level. For example, INFO (2) prints ERROR, WARN and INFO but not DEBUG.
	 */
	public static final int 	DEBUG = 3;
	public static final int 	INFO = 2;
	public static final int 	WARN = 1;
	public static final int 	ERROR = 0;

	/**
	 * 0 means not yet probed, 1 means Android, and -1 means another runtime.
	 */
	private static int 			_isAndroid = 0;
	private static String 		_prefix = "";
	private static int 			_logLevel = PLog.ERROR;
	/**
	 * Indexed by level value, so the order must match the constants above.
	 */
	private static String[]		_levels = { "E", "W", "I", "D" };

	/**
	 * Set the Loglevel [DEBUG|INFO|WARN|ERROR]. Logging below this threshold
	 * is suppressed. See class PLog for the actual values of these levels
	 * @param Level	Set minimum level to log
	 */
	public static void setLogLevel(int Level) {

		_logLevel = Level;
	}

	private static boolean isAndroid()
	{
		if (_isAndroid == 0) {
			try {
				Class.forName("android.os.Build");
				_prefix = "\r";
				_isAndroid = 1;
			} catch (ClassNotFoundException e) {
				_isAndroid = -1;
			}
		}
		return ! (_isAndroid <= 0);
	}

	private static void log(int Level, String Tag, String Msg)
	{
		// The runtime is probed once, on the first log call.
		if (_isAndroid == 0) {
			isAndroid();
		}
		// The lower bound keeps _levels from being indexed with a negative level.
		if ((Level >= 0) && (Level <= _logLevel)) {
			System.out.printf("%s%s %s/%s: %s\n", _prefix, getTimeString(), _levels[Level], Tag, Msg);
		}
	}

	private static String getTimeString()
	{
		Date d = new Date();
		String time = DateFormat.getTimeInstance(DateFormat.MEDIUM, Locale.GERMAN).format(d);
		// Milliseconds are appended with zero padding, so 42 becomes ".042".
		time += "." + String.format("%03d", d.getTime() % 1000);
		return time;
	}

	public static void e(String Tag, String Msg){
		log(ERROR, Tag, Msg);
	}

	public static void e(String Tag, String Format, Object ... args){
		log(ERROR, Tag, String.format(Format, args));
	}

	public static void w(String Tag, String Msg){
		log(WARN, Tag, Msg);
	}

	public static void w(String Tag, String Format, Object ... args){
		log(WARN, Tag, String.format(Format, args));
	}

	public static void i(String Tag, String Msg){
		log(INFO, Tag, Msg);
	}

	public static void i(String Tag, String Format, Object ... args){
		log(INFO, Tag, String.format(Format, args));
	}

	public static void d(String Tag, String Msg){
		log(DEBUG, Tag, Msg);
	}

	public static void d(String Tag, String Format, Object ... args){
		log(DEBUG, Tag, String.format(Format, args));
	}
}
