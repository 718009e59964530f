/*
 * Routes each LoggerInterface call to one java.util.logging logger at a fixed level through the
 * private log method, which returns early when that level is off. Its trailing data is handled in
 * one of three ways: a Throwable is attached as the record's thrown exception, an array is
 * appended as a list, and anything else is appended through its string form. Calls without a class
 * or method pass the logger's name as the source class and null as the method.
 */
package com.ibm.storage.ess.logging;

import java.util.Arrays;
import java.util.logging.Level;

/**
 * LoggerInterface over java.util.logging: trace and enter log at FINER, debug_detailed at FINE,
 * debug_general at CONFIG, warning at WARNING and error at SEVERE.
 */
public class Logger implements LoggerInterface
{
	/**
	 * getLogger returns the same logger for the same name, so Logger objects sharing a name share
	 * its level and handlers.
	 */
	private final java.util.logging.Logger log;

	public Logger(String name)
	{
		log = java.util.logging.Logger.getLogger(name);
	}

	/**
	 * Null data leaves the message alone. For example, "x" with new Object[]{1, 2} becomes "x [1,
	 * 2]" and "x" with 5 becomes "x 5".
	 */
	private static String text(String message, Object data)
	{
		if (data == null)
			return message;
		if (data instanceof Object[])
			return message + " " + Arrays.asList((Object[]) data);
		return message + " " + data;
	}

	/**
	 * logp takes the source class and method as given, so java.util.logging does not try to infer
	 * the caller.
	 */
	private void log(Level level, String message, String className, String methodName, Object data)
	{
		if (!log.isLoggable(level))
			return;
		if (data instanceof Throwable)
			log.logp(level, className, methodName, message, (Throwable) data);
		else
			log.logp(level, className, methodName, text(message, data));
	}

	public void trace(String message)
	{
		log(Level.FINER, message, log.getName(), null, null);
	}

	public void trace(String message, Object data)
	{
		log(Level.FINER, message, log.getName(), null, data);
	}

	public void debug_general(String message)
	{
		log(Level.CONFIG, message, log.getName(), null, null);
	}

	public void debug_general(String message, String className, String methodName, Object data)
	{
		log(Level.CONFIG, message, className, methodName, data);
	}

	public void debug_detailed(String message)
	{
		log(Level.FINE, message, log.getName(), null, null);
	}

	/**
	 * Lets callers skip building costly detail messages when FINE is off.
	 */
	public boolean debug_detailedLoggingEnabled()
	{
		return log.isLoggable(Level.FINE);
	}

	public void enter(String className, String methodName)
	{
		// Entry records use the fixed message "ENTRY" at FINER, with any data appended.
		log(Level.FINER, "ENTRY", className, methodName, null);
	}

	public void enter(String className, String methodName, Object data)
	{
		log(Level.FINER, "ENTRY", className, methodName, data);
	}

	public void error(String message)
	{
		log(Level.SEVERE, message, log.getName(), null, null);
	}

	public void error(String message, Object data)
	{
		log(Level.SEVERE, message, log.getName(), null, data);
	}

	public void error(String message, String className, String methodName, Object data)
	{
		log(Level.SEVERE, message, className, methodName, data);
	}

	public void warning(String message)
	{
		log(Level.WARNING, message, log.getName(), null, null);
	}

	public void warning(String message, String className, String methodName, Object data)
	{
		log(Level.WARNING, message, className, methodName, data);
	}

	public void throwable(Throwable t)
	{
		// A null t logs the text "null" at WARNING with no exception attached, because null is not
		// a Throwable.
		log(Level.WARNING, String.valueOf(t), log.getName(), null, t);
	}
}
