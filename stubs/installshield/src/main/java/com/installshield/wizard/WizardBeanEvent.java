/*
 * Stands in for the installer framework (com.installshield.*), the host program that loads the
 * installer beans of 002_itcins. Only the members those beans call, written from their callers.
 */
package com.installshield.wizard;

/** What the wizard hands a bean when it runs it. */
public class WizardBeanEvent {
    private final WizardUI userInterface;

    public WizardBeanEvent(WizardUI userInterface) {
        this.userInterface = userInterface;
    }

    public WizardUI getUserInterface() {
        return userInterface;
    }
}
