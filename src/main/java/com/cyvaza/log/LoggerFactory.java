/*
 * Creates one AppLogger per simple class name and caches it; the method is synchronized so two
 * threads cannot create two loggers for the same name.
 */
package com.cyvaza.log;

import java.util.Hashtable;

/**
 * 按类的简单名缓存并提供Logger实例
 */
public abstract class LoggerFactory {
	protected static final Hashtable<String, Logger> loggers = new Hashtable<String, Logger>();

	public synchronized static Logger getLogger(Class clazz) {
		// Keyed by simple name, so same-named classes in different packages, such as a.Help and
		// b.Help, share one logger.
		String name = clazz.getSimpleName();

		Logger logger = loggers.get(name);

		if (logger == null) {
			logger = new AppLogger(name);
			loggers.put(name, logger);
		}

		return logger;
	}
}
