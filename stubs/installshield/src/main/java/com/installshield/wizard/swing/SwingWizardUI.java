/*
 * Stands in for the installer framework (com.installshield.*), the host program that loads the
 * installer beans of 002_itcins. Only the members those beans call, written from their callers.
 */
package com.installshield.wizard.swing;

import com.installshield.wizard.NavigationController;
import com.installshield.wizard.WizardUI;

import javax.swing.JButton;

/** The Swing user interface of the wizard (not rebuilt: only its type and Next button). */
public abstract class SwingWizardUI implements WizardUI {
    private final NavigationController navigationController = new NavigationController(new JButton("Next >"));

    public NavigationController getNavigationController() {
        return navigationController;
    }
}
