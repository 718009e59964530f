// Stand-in for the IBM JLog logging toolkit (com.ibm.log), written over java.util.logging:
// the base of the destinations a logger writes to.
package com.ibm.log;

import java.util.logging.LogRecord;

/**
 * A destination of log entries; formats each record with its Formatter and writes the text.
 */
public abstract class Handler extends java.util.logging.Handler {

	public Handler() {
		setFormatter(new Formatter());
	}

	public void publish(LogRecord record) {
		if (record == null || !isLoggable(record))
			return;
		write(getFormatter().format(record));
	}

	/**
	 * Writes one formatted entry.
	 */
	protected abstract void write(String text);

	public void flush() {
	}

	public void close() {
	}
}
