/*
 * Logs per class to logcat, and also appends timestamped lines to a file when a usable directory
 * and file name were given. A minimum level fixed at creation filters every call. write opens,
 * appends to and closes the file on each call and is synchronized on the logger instance.
 */
package com.dalvanex.cfs;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Log of the cloud file client: writes to logcat, and also appends to a file when a directory and file name are given
 */
public class CfsLogger {

	/**
	 * A message is logged when the logger's level is at or below it; LEVEL_INFO drops debug but
	 * keeps info and error.
	 */
	public static final int LEVEL_DEBUG = 1;
	public static final int LEVEL_INFO = 2;
	public static final int LEVEL_ERROR = 3;

	private static final String TAG = "CFS";

	private final String name;
	private final File file;
	private final int level;

	private CfsLogger(Class<?> clazz, File file, int level) {
		this.name = clazz.getSimpleName();
		this.file = file;
		this.level = level;
	}

	public static CfsLogger getInstance(Class<?> clazz, String localDir, String logFileName) {
		return getInstance(clazz, localDir, logFileName, LEVEL_DEBUG);
	}

	public static CfsLogger getInstance(Class<?> clazz, String localDir, String logFileName, int level) {
		File file = null;
		// The file stays null, so output goes to logcat only, when either argument is null or
		// empty or the directory cannot be created.
		if (localDir != null && localDir.length() > 0 && logFileName != null
				&& logFileName.length() > 0) {
			File dir = new File(localDir);
			if (dir.exists() || dir.mkdirs()) {
				file = new File(dir, logFileName);
			}
		}
		return new CfsLogger(clazz, file, level);
	}

	/**
	 * Logcat only, at the debug level.
	 */
	public static CfsLogger getLOGInstance(Class<?> clazz) {
		return new CfsLogger(clazz, null, LEVEL_DEBUG);
	}

	public void debug(String msg) {
		if (level <= LEVEL_DEBUG) {
			// The simple class name prefix tells apart loggers that share the one tag.
			Log.d(TAG, "[" + name + "] " + msg);
			write("DEBUG", msg, null);
		}
	}

	public void info(String msg) {
		if (level <= LEVEL_INFO) {
			Log.i(TAG, "[" + name + "] " + msg);
			write("INFO", msg, null);
		}
	}

	public void error(String msg) {
		error(msg, null);
	}

	public void error(String msg, Throwable t) {
		if (level <= LEVEL_ERROR) {
			// With a null throwable, only the message is printed.
			Log.e(TAG, "[" + name + "] " + msg, t);
			write("ERROR", msg, t);
		}
	}

	private synchronized void write(String lv, String msg, Throwable t) {
		if (file == null) {
			return;
		}
		PrintWriter pw = null;
		try {
			// Opened in append mode; no file handle is kept between calls.
			pw = new PrintWriter(new FileWriter(file, true));
			// Locale.US keeps the timestamp digits the same on any device locale.
			String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
			pw.println(time + " " + lv + " [" + name + "] " + msg);
			if (t != null) {
				t.printStackTrace(pw);
			}
		} catch (Exception e) {
			// Failures become a logcat warning and are swallowed, so logging never throws to the
			// caller.
			Log.w(TAG, "write log file failed: " + e);
		} finally {
			if (pw != null) {
				pw.close();
			}
		}
	}
}
