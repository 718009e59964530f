package com.ibm.cimom.util;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Internal debug trace of the CIMOM. While active, each Debug line is appended with a time stamp
 * to the debug file under the root directory, and also printed on the console unless logOnly is
 * set. Inactive, Debug does nothing.
 */
public class Debugger {

	private File file;
	private boolean logOnly;
	private boolean active = false;
	private SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss.SSS");

	/**
	 * @param rootDir  directory of the debug file
	 * @param fileName name of the debug file
	 * @param logOnly  true to write to the file only, not to the console
	 */
	public Debugger(String rootDir, String fileName, boolean logOnly) {
		this.file = new File(rootDir, fileName);
		this.logOnly = logOnly;
	}

	public void activate() {
		active = true;
	}

	public void deactivate() {
		active = false;
	}

	public boolean isActive() {
		return active;
	}

	public void Debug(String text) {
		if (!active)
			return;
		String line;
		synchronized (format) {
			line = format.format(new Date()) + " [" + Thread.currentThread().getName() + "] " + text;
		}
		if (!logOnly)
			System.out.println(line);
		synchronized (this) {
			FileWriter fw = null;
			try {
				fw = new FileWriter(file, true);
				fw.write(line + System.getProperty("line.separator"));
			} catch (IOException e) {
				// the trace must never stop the server
			} finally {
				if (fw != null) {
					try {
						fw.close();
					} catch (IOException e) {
					}
				}
			}
		}
	}
}
