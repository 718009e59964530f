/*
 * Stands in for the installer framework (com.installshield.*), the host program that loads the
 * installer beans of 002_itcins. Only the members those beans call, written from their callers.
 */
package com.installshield.wizard.platform.win32.win32service;

/** The state of a Windows service. */
public class NTServiceStatus {
    private int currentState;

    public NTServiceStatus(int currentState) {
        this.currentState = currentState;
    }

    public int getCurrentState() {
        return currentState;
    }
}
