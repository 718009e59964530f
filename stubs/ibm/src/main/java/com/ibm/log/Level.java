// Stand-in for the IBM JLog logging toolkit (com.ibm.log), written over java.util.logging:
// the severity levels the CIMOM log helpers use.
package com.ibm.log;

/**
 * Severity of a log entry; ordered like the java.util.logging levels it extends.
 */
public class Level extends java.util.logging.Level {

	public static final Level FATAL     = new Level("FATAL", 1100);
	public static final Level ERROR     = new Level("ERROR", 1000);
	public static final Level WARN      = new Level("WARN", 900);
	public static final Level INFO      = new Level("INFO", 800);
	public static final Level DEBUG_MIN = new Level("DEBUG_MIN", 500);
	public static final Level DEBUG_MID = new Level("DEBUG_MID", 400);
	public static final Level DEBUG_MAX = new Level("DEBUG_MAX", 300);

	protected Level(String name, int value) {
		super(name, value);
	}

	/**
	 * Returns the level of the given name (FATAL, ERROR, WARN, INFO, DEBUG_MIN, DEBUG_MID, DEBUG_MAX),
	 * or null for any other name.
	 */
	public static Level getLevel(String name) {
		Level[] all = { FATAL, ERROR, WARN, INFO, DEBUG_MIN, DEBUG_MID, DEBUG_MAX };
		for (int i = 0; i < all.length; i++) {
			if (all[i].getName().equalsIgnoreCase(name.trim()))
				return all[i];
		}
		return null;
	}
}
