/*
 * Adapts the app's Logger interface to java.util.logging. Each call checks both the global switch
 * in LogConfig and the level of the underlying logger. It then prefixes the message with a fixed
 * prefix and sends a SourceLogRecord, which resolves its source class and method from the call
 * stack. Debug messages are also written to Android's Log under the logger's name.
 */
package com.cyvaza.log;

import android.util.Log;

import java.util.logging.Level;
import java.util.logging.LogRecord;

public class AppLogger implements Logger {
	/**
	 * 日志消息前缀
	 */
	protected StringBuilder prefix = new StringBuilder("app 2.0 ");

	private java.util.logging.Logger logger;

	public AppLogger(String tag) {
		// The logger is parented to LogConfig's root logger, so the root level applies when this
		// logger has no level of its own.
		logger = LogConfig.INSTANCE.getLogger(tag);
	}

	private void log(Level level, String message) {
		// SourceLogRecord is used so that the recorded source is the code calling this class
		// rather than this class itself.
		LogRecord record = new SourceLogRecord(level, message);
		record.setLoggerName(logger.getName());
		logger.log(record);
	}

	private void log(Level level, String message, Throwable thrown) {
		LogRecord record = new SourceLogRecord(level, message);
		record.setLoggerName(logger.getName());
		record.setThrown(thrown);
		logger.log(record);
	}

	/**
	 * @param message
	 * @return 带前缀的消息
	 */
	protected String withPrefix(String message) {
		// Copies prefix into a new builder; appending to the shared field would make it grow with
		// every message.
		return new StringBuilder(prefix).append(message).toString();
	}

	@Override
	public void debug(Object message) {
		// Both checks must pass: the global switch can be off while the level still allows FINE.
		if (LogConfig.INSTANCE.isEnabled() && isDebugEnabled()) {
			Log.d(logger.getName(), withPrefix(message.toString()));

			log(Level.FINE, withPrefix(message.toString()));
		}
	}

	@Override
	public void debug(Object message, Throwable t) {
		if (LogConfig.INSTANCE.isEnabled() && isDebugEnabled()) {
			Log.d(logger.getName(), withPrefix(message.toString()), t);
			log(Level.FINE, withPrefix(message.toString()), t);
		}
	}

	public boolean isDebugEnabled() {
		return logger.isLoggable(Level.FINE);
	}

	@Override
	public void info(Object message) {
		if (LogConfig.INSTANCE.isEnabled() && isInfoEnabled()) {
			log(Level.INFO, withPrefix(message.toString()));
		}
	}

	@Override
	public void error(Object message, Throwable t) {
		if (LogConfig.INSTANCE.isEnabled() && isErrorEnabled()) {
			log(Level.SEVERE, withPrefix(message.toString()), t);
		}
	}

	public boolean isErrorEnabled() {
		return logger.isLoggable(Level.SEVERE);
	}

	@Override
	public void error(Object message) {
		if (LogConfig.INSTANCE.isEnabled() && isErrorEnabled()) {
			log(Level.SEVERE, withPrefix(message.toString()));
		}
	}

	public boolean isInfoEnabled() {
		return logger.isLoggable(Level.INFO);
	}

	@Override
	public void info(Object message, Throwable t) {
		if (LogConfig.INSTANCE.isEnabled() && isInfoEnabled()) {
			log(Level.INFO, withPrefix(message.toString()), t);
		}
	}

	@Override
	public void warn(Object message) {
		if (LogConfig.INSTANCE.isEnabled() && logger.isLoggable(Level.WARNING)) {
			log(Level.WARNING, withPrefix(message.toString()));
		}
	}

	@Override
	public void log(Object message) {
		// log is an alias for info and is recorded at INFO level.
		info(message);
	}

}
