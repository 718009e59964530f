/*
 * Stands in for the installer framework (com.installshield.*), the host program that loads the
 * installer beans of 002_itcins. Only the members those beans call, written from their callers.
 */
package com.installshield.wizard;

import com.installshield.wizard.service.WizardServices;

/**
 * The running wizard: its services, its bean tree, its user interface (null when silent), its
 * title, its log and the exit the beans ask for.
 */
public class Wizard {
    private final WizardServices services;
    private final WizardUI ui;
    private final WizardTree wizardTree = new WizardTree();
    private final WizardLog wizardLog;
    private String title = "";
    private int exitCode = -1;
    private String exitMessage;

    public Wizard(WizardServices services, WizardUI ui, WizardLog log) {
        this.services = services;
        this.ui = ui;
        this.wizardLog = log;
    }

    public WizardServices getServices() {
        return services;
    }

    public WizardTree getWizardTree() {
        return wizardTree;
    }

    public WizardUI getUI() {
        return ui;
    }

    public WizardLog getWizardLog() {
        return wizardLog;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Asks the wizard to end with the code and message. The call returns; the host stops before
     * the next bean runs.
     */
    public void exit(int code, String message) {
        if (exitCode < 0) {
            exitCode = code;
            exitMessage = message;
            wizardLog.logEvent(this, "msg1", "exit " + code + (message == null ? "" : ": " + message));
        }
    }

    /** The exit code a bean asked for, or -1 while the wizard goes on. */
    public int getExitCode() {
        return exitCode;
    }

    public String getExitMessage() {
        return exitMessage;
    }
}
