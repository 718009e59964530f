// Stand-in for the IBM JLog logging toolkit (com.ibm.log), written over java.util.logging:
// the base of the loggers; hands each entry to its handlers through a java.util.logging.Logger.
package com.ibm.log;

import java.util.logging.LogRecord;

public class Logger {

	private java.util.logging.Logger jul = java.util.logging.Logger.getAnonymousLogger();

	public Logger() {
		jul.setUseParentHandlers(false);
		jul.setLevel(Level.INFO);
	}

	public void setLevel(Level level) {
		jul.setLevel(level);
	}

	public boolean isLoggable(Level level) {
		return jul.isLoggable(level);
	}

	public void addLogEventListener(Handler handler) {
		jul.addHandler(handler);
	}

	public void removeLogEventListener(Handler handler) {
		jul.removeHandler(handler);
	}

	/**
	 * Logs a text that is ready to print, with an optional exception.
	 */
	protected void log(Level level, String text, Throwable thrown) {
		if (!jul.isLoggable(level))
			return;
		LogRecord record = new LogRecord(level, text);
		record.setThrown(thrown);
		jul.log(record);
	}

	/**
	 * Joins a text and its inserts: inserts given as {0}, {1}, ... are filled in, the others are
	 * added after the text.
	 */
	protected static String join(String text, Object[] inserts) {
		if (inserts == null || inserts.length == 0)
			return text;
		if (text != null && text.indexOf("{0") >= 0) {
			try {
				return java.text.MessageFormat.format(text, inserts);
			} catch (IllegalArgumentException e) {
			}
		}
		StringBuffer sb = new StringBuffer(String.valueOf(text));
		for (int i = 0; i < inserts.length; i++)
			sb.append(' ').append(inserts[i]);
		return sb.toString();
	}
}
