// Stand-in for the IBM JLog logging toolkit (com.ibm.log), written over java.util.logging:
// a logger of plain texts and of messages looked up by key in a resource bundle.
package com.ibm.log;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class LevelLogger extends Logger {

	private String messageFile;

	public void setMessageFile(String messageFile) {
		this.messageFile = messageFile;
	}

	public String getMessageFile() {
		return messageFile;
	}

	public void text(Level level, String text) {
		log(level, text, null);
	}

	public void text(Level level, String text, Object insert1) {
		text(level, text, new Object[] { insert1 });
	}

	public void text(Level level, String text, Object insert1, Object insert2) {
		text(level, text, new Object[] { insert1, insert2 });
	}

	public void text(Level level, String text, Object[] inserts) {
		if (isLoggable(level))
			log(level, join(text, inserts), null);
	}

	/**
	 * Logs the message of the key in the logger's message file.
	 */
	public void message(Level level, String key) {
		msg(level, key, messageFile, (Object[]) null);
	}

	public void message(Level level, String key, Object insert1) {
		msg(level, key, messageFile, new Object[] { insert1 });
	}

	public void message(Level level, String key, Object insert1, Object insert2) {
		msg(level, key, messageFile, new Object[] { insert1, insert2 });
	}

	public void message(Level level, String key, Object[] inserts) {
		msg(level, key, messageFile, inserts);
	}

	/**
	 * Logs the message of the key in the given message file (a resource bundle name).
	 */
	public void msg(Level level, String key, String file) {
		msg(level, key, file, (Object[]) null);
	}

	public void msg(Level level, String key, String file, Object insert1) {
		msg(level, key, file, new Object[] { insert1 });
	}

	public void msg(Level level, String key, String file, Object insert1, Object insert2) {
		msg(level, key, file, new Object[] { insert1, insert2 });
	}

	public void msg(Level level, String key, String file, Object[] inserts) {
		if (!isLoggable(level))
			return;
		String text = key;
		if (file != null) {
			try {
				text = ResourceBundle.getBundle(file).getString(key);
			} catch (MissingResourceException e) {
				// an unknown key is logged as it is, with its inserts
			}
		}
		log(level, join(text, inserts), null);
	}

	public void exception(Level level, Throwable thrown) {
		log(level, String.valueOf(thrown), thrown);
	}
}
