// Stand-in for the IBM JLog logging toolkit (com.ibm.log), written over java.util.logging:
// the trace logger, whose entries name the class and method they come from.
package com.ibm.log;

public class PDLogger extends LevelLogger {

	public PDLogger() {
		setLevel(Level.DEBUG_MID);
	}

	public void text(Level level, String className, String method, String text) {
		text(level, className, method, text, (Object[]) null);
	}

	public void text(Level level, String className, String method, String text, Object insert1) {
		text(level, className, method, text, new Object[] { insert1 });
	}

	public void text(Level level, String className, String method, String text, Object insert1, Object insert2) {
		text(level, className, method, text, new Object[] { insert1, insert2 });
	}

	public void text(Level level, String className, String method, String text, Object[] inserts) {
		if (isLoggable(level))
			log(level, className + " " + method + " " + join(text, inserts), null);
	}

	public void exception(Level level, Object source, String method, Throwable thrown, String text) {
		if (isLoggable(level))
			log(level, source + " " + method + " " + text, thrown);
	}
}
