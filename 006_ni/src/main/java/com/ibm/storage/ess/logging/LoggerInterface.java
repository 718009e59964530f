package com.ibm.storage.ess.logging;

/**
 * The logging calls of the ESS network interface classes.
 * A trailing Object parameter carries optional data: an object, an array or a throwable.
 */
public interface LoggerInterface
{
	void trace(String message);

	void trace(String message, Object data);

	void debug_general(String message);

	/**
	 * className and methodName name the source of the record; data is optional and may be null.
	 */
	void debug_general(String message, String className, String methodName, Object data);

	void debug_detailed(String message);

	/**
	 * True when debug_detailed would write; check it before building a costly message.
	 */
	boolean debug_detailedLoggingEnabled();

	void enter(String className, String methodName);

	void enter(String className, String methodName, Object data);

	void error(String message);

	void error(String message, Object data);

	void error(String message, String className, String methodName, Object data);

	void warning(String message);

	void warning(String message, String className, String methodName, Object data);

	void throwable(Throwable t);
}
