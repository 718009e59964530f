package com.ibm.cimom.util;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A plain log file: each line is appended with a time stamp to the file in the directory, and
 * also printed on the console unless logOnly is set. Without a file name only the console is
 * written (unless logOnly).
 */
public class Log {

	private File file;
	private boolean logOnly;
	private SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");

	public Log(String dir, String fileName, boolean logOnly) {
		this.file = fileName == null ? null : new File(dir, fileName);
		this.logOnly = logOnly;
	}

	public synchronized void writeLog(String text) {
		String line = format.format(new Date()) + " " + text;
		if (!logOnly)
			System.out.println(line);
		if (file == null)
			return;
		FileWriter fw = null;
		try {
			fw = new FileWriter(file, true);
			fw.write(line + System.getProperty("line.separator"));
		} catch (IOException e) {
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
