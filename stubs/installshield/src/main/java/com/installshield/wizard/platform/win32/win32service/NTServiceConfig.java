/*
 * Stands in for the installer framework (com.installshield.*), the host program that loads the
 * installer beans of 002_itcins. Only the members those beans call, written from their callers.
 */
package com.installshield.wizard.platform.win32.win32service;

/** The configuration of a Windows service. */
public class NTServiceConfig {
    private int startType;
    private String command;

    public int getStartType() { return startType; }
    public void setStartType(int startType) { this.startType = startType; }
    public String getCommand() { return command; }
    public void setCommand(String command) { this.command = command; }
}
