/*
 * Stands in for the installer framework (com.installshield.*), the host program that loads the
 * installer beans of 002_itcins. Only the members those beans call, written from their callers.
 */
package com.installshield.wizard.service;

/** Marker of a wizard service, looked up by name through WizardServices.getService. */
public interface Service {
}
