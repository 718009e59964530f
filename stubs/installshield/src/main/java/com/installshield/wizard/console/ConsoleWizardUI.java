/*
 * Stands in for the installer framework (com.installshield.*), the host program that loads the
 * installer beans of 002_itcins. Only the members those beans call, written from their callers.
 */
package com.installshield.wizard.console;

import com.installshield.wizard.WizardUI;

/** The console user interface of the wizard (not rebuilt: only its type). */
public abstract class ConsoleWizardUI implements WizardUI {
}
