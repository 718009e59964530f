package com.ibm.storage.ess.ni.logging;

import com.ibm.storage.ess.logging.Logger;

import java.util.Hashtable;

/**
 * Hands out one logger per class of the network interface.
 */
public class NILoggerFactory
{
	private static final Hashtable loggers = new Hashtable();

	private NILoggerFactory()
	{
	}

	/**
	 * Synchronized so two callers asking for the same class get one logger. Entries are keyed by
	 * class name and never removed.
	 */
	public static synchronized Logger getLogger(Class c)
	{
		Logger logger = (Logger) loggers.get(c.getName());
		if (logger == null)
		{
			logger = new Logger(c.getName());
			loggers.put(c.getName(), logger);
		}
		return logger;
	}
}
