/*
 * Stands in for the installer framework (com.installshield.*), the host program that loads the
 * installer beans of 002_itcins. Only the members those beans call, written from their callers.
 */
package com.installshield.wizard.platform.win32.win32service;

/** The state and process of a Windows 2000 service. */
public class Win2kServiceStatusProcess {
    private int currentState;

    public Win2kServiceStatusProcess(int currentState) {
        this.currentState = currentState;
    }

    public int getCurrentState() {
        return currentState;
    }
}
