// Stand-in for the IBM JLog logging toolkit (com.ibm.log), written over java.util.logging:
// turns a log entry into one line of text (date, time, level, text, stack trace).
package com.ibm.log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.LogRecord;

public class Formatter extends java.util.logging.Formatter {

	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd");
	private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss.SSS");

	public void setDateFormat(SimpleDateFormat dateFormat) {
		this.dateFormat = dateFormat;
	}

	public void setTimeFormat(SimpleDateFormat timeFormat) {
		this.timeFormat = timeFormat;
	}

	public synchronized String format(LogRecord record) {
		Date date = new Date(record.getMillis());
		StringBuffer sb = new StringBuffer();
		sb.append(dateFormat.format(date)).append(' ').append(timeFormat.format(date)).append(' ');
		sb.append(record.getLevel().getName()).append(' ');
		sb.append(record.getMessage()).append(System.getProperty("line.separator"));
		if (record.getThrown() != null) {
			StringWriter sw = new StringWriter();
			record.getThrown().printStackTrace(new PrintWriter(sw));
			sb.append(sw.toString());
		}
		return sb.toString();
	}
}
