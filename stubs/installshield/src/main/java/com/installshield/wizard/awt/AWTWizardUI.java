/*
 * Stands in for the installer framework (com.installshield.*), the host program that loads the
 * installer beans of 002_itcins. Only the members those beans call, written from their callers.
 */
package com.installshield.wizard.awt;

import com.installshield.wizard.NavigationController;
import com.installshield.wizard.WizardUI;

import java.awt.Button;
import java.awt.Frame;

/** The AWT user interface of the wizard (not rebuilt: only its type, frame and Next button). */
public abstract class AWTWizardUI implements WizardUI {
    private final NavigationController navigationController = new NavigationController(new Button("Next >"));

    public NavigationController getNavigationController() {
        return navigationController;
    }

    public abstract Frame getFrame();
}
