/*
 * Logging interface with plain and throwable-taking variants for each level, plus a level-less
 * log(Object).
 */
package com.cyvaza.log;

public interface Logger {
	public void debug(Object message);

	public void debug(Object message, Throwable t);

	public void info(Object message);

	public void error(Object message, Throwable t);

	public void error(Object message);

	public void warn(Object message);

	public void info(Object message, Throwable t);

	public void log(Object message);
}
