/*
 * Stands in for the installer framework (com.installshield.*), the host program that loads the
 * installer beans of 002_itcins. Only the members those beans call, written from their callers.
 */
package com.installshield.wizard;

/** A bean that does its work in execute. */
public abstract class WizardAction extends WizardBean {
}
