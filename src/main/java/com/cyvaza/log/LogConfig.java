/*
 * Holds, for the whole process, the logging switch and the root logger that every AppLogger's
 * java.util.logging logger is parented to. disable, which init calls, turns the switch off, sets
 * the root level to OFF and closes any file handler.
 */
package com.cyvaza.log;

import android.content.Context;

import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class LogConfig {
	public static final LogConfig INSTANCE = new LogConfig();

	private volatile boolean enabled;

	private Logger rootLogger;

	private Handler fileHandler;

	public static String logFilePath = null;

	/**
	 * 5 * 1024 * 1024 = 5,242,880 bytes.
	 */
	public static int maxLogFileSize = 5 * 1024 * 1024;

	public static int maxLogFileCount = 5;

	private LogConfig() {
		rootLogger = Logger.global;
	}

	private void closeFileHandler() {
		// The null check lets this run more than once; flushing before close writes any buffered
		// records first.
		if (fileHandler != null) {
			fileHandler.flush();
			fileHandler.close();
			rootLogger.removeHandler(fileHandler);
			fileHandler = null;
		}
	}

	/**
	 * 获取logger实例
	 * 
	 * @param name
	 * @return
	 */
	public Logger getLogger(String name) {
		Logger logger = Logger.getLogger(name);
		// Sets the parent on every call, including for a logger that java.util.logging already
		// holds under this name.
		logger.setParent(rootLogger);
		return logger;
	}

	public void init(Context ctx) {
		disable();
	}

	/**
	 * 失能log功能
	 * 
	 * @return
	 */
	public boolean disable() {
		enabled = false;
		rootLogger.setLevel(Level.OFF);
		closeFileHandler();
		return true;
	}

	public boolean isEnabled() {
		return enabled;
	}
}
