package com.cyvaza.log;

public interface Logger {
	public void debug(Object message);

	public void debug(Object message, Throwable t);

	public void info(Object message);

	public void error(Object message, Throwable t);

	public void error(Object message);
}
