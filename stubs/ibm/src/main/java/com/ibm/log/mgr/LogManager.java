// Stand-in for the IBM JLog logging toolkit (com.ibm.log.mgr), written over java.util.logging:
// builds the loggers that a properties file configures.
package com.ibm.log.mgr;

import com.ibm.log.ConsoleHandler;
import com.ibm.log.FileHandler;
import com.ibm.log.Level;
import com.ibm.log.Logger;
import com.ibm.log.PDLogger;

import java.util.Hashtable;

/**
 * Hands out the loggers configured in a PropertyFileDataStore, one per name. The keys for a logger
 * named N:
 * <pre>
 * N.level       FATAL, ERROR, WARN, INFO (default), DEBUG_MIN, DEBUG_MID or DEBUG_MAX
 * N.file        file the logger writes to
 * N.maxFiles    number of files kept when the file is rotated (default 5)
 * N.maxFileSize size in kilobytes at which the file is rotated (default 1024)
 * N.console     true to write to the console as well
 * </pre>
 * A logger without any of these keys is not configured: getLogger returns null for it. Each
 * logger is a PDLogger, which serves as a LevelLogger too.
 */
public class LogManager {

	private PropertyFileDataStore store;
	private Hashtable loggers = new Hashtable();

	private LogManager(PropertyFileDataStore store) {
		this.store = store;
	}

	public static LogManager getManager(PropertyFileDataStore store) {
		return new LogManager(store);
	}

	public synchronized Object getLogger(String name) {
		Logger logger = (Logger) loggers.get(name);
		if (logger != null)
			return logger;
		String level = store.getProperty(name + ".level");
		String file = store.getProperty(name + ".file");
		String console = store.getProperty(name + ".console");
		if (level == null && file == null && console == null)
			return null;
		logger = new PDLogger();
		logger.setLevel(level == null || Level.getLevel(level) == null ? Level.INFO : Level.getLevel(level));
		if (file != null) {
			FileHandler handler = new FileHandler(name + ".file");
			handler.setFileName(file);
			handler.setMaxFiles(getInt(name + ".maxFiles", 5));
			handler.setMaxFileSize(getInt(name + ".maxFileSize", 1024));
			handler.setAppending(true);
			logger.addLogEventListener(handler);
		}
		if ("true".equalsIgnoreCase(console))
			logger.addLogEventListener(new ConsoleHandler());
		loggers.put(name, logger);
		return logger;
	}

	private int getInt(String key, int dflt) {
		try {
			return Integer.parseInt(store.getProperty(key));
		} catch (RuntimeException e) {
			return dflt;
		}
	}
}
