/*
 * Stands in for the installer framework (com.installshield.*), the host program that loads the
 * installer beans of 002_itcins. Only the members those beans call, written from their callers.
 */
package com.installshield.wizard;

import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

/** The wizard log: a text file, one line per event. */
public class WizardLog {
    private final String logOutput;

    public WizardLog(String logOutput) {
        this.logOutput = logOutput;
    }

    /** Path of the log file. */
    public String getLogOutput() {
        return logOutput;
    }

    public synchronized void logEvent(Object source, String type, Object message) {
        String from = source == null || source instanceof String ? (String) source : source.getClass().getName();
        String line = "(" + new Date() + "), " + (from == null ? "" : from)
                + ", " + type + ", " + message;
        try {
            FileWriter out = new FileWriter(logOutput, true);
            try {
                out.write(line + System.getProperty("line.separator"));
            } finally {
                out.close();
            }
        } catch (IOException e) {
            System.err.println(line);
        }
    }
}
