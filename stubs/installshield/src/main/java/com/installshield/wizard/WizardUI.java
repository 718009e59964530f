/*
 * Stands in for the installer framework (com.installshield.*), the host program that loads the
 * installer beans of 002_itcins. Only the members those beans call, written from their callers.
 */
package com.installshield.wizard;

import com.installshield.util.UserInputRequest;
import com.installshield.util.UserInputResponse;

/** The user interface of a wizard. */
public interface WizardUI {
    UserInputResponse userInputRequested(UserInputRequest request);
}
