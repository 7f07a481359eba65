/*
 * LogRecord that works out its source class and method from the current call stack when they are
 * read. Both getters call resolveSource before returning the stored value.
 */
package com.cyvaza.log;

import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * 从调用栈中找出调用日志的类和方法的LogRecord
 */
class SourceLogRecord extends LogRecord {
	private boolean sourceResolved;

	/**
	 * @param level
	 * @param msg
	 */
	public SourceLogRecord(Level level, String msg) {
		super(level, msg);
	}

	private void resolveSource() {
		if (!sourceResolved) {
			// Walks to the first AppLogger frame, skips any AppLogger frames that follow it, and
			// takes the next frame as the caller. For example, [..., AppLogger.log,
			// AppLogger.debug, Help.onCreate] gives Help and onCreate. If no AppLogger frame
			// exists, i ends at the array length and the source stays unset.
			StackTraceElement[] stackTrace = (new Throwable()).getStackTrace();
			int i = 0;
			String sourceClassName = null;
			for (; i < stackTrace.length; ++i) {
				StackTraceElement frame = stackTrace[i];
				sourceClassName = frame.getClassName();
				if (sourceClassName.equals(AppLogger.class.getName()))
					break;
			}

			// 跳过日志类自身的栈帧
			while (++i < stackTrace.length) {
				StackTraceElement frame = stackTrace[i];
				if (!frame.getClassName().equals(sourceClassName))
					break;
			}

			if (i < stackTrace.length) {
				StackTraceElement frame = stackTrace[i];
				super.setSourceClassName(frame.getClassName());
				super.setSourceMethodName(frame.getMethodName());
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.util.logging.LogRecord#getSourceClassName()
	 */

	@Override
	public String getSourceClassName() {
		// Resolution happens at read time, so the stack examined is that of the code reading the
		// record.
		resolveSource();
		return super.getSourceClassName();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.util.logging.LogRecord#getSourceMethodName()
	 */

	@Override
	public String getSourceMethodName() {
		resolveSource();
		return super.getSourceMethodName();
	}
}
