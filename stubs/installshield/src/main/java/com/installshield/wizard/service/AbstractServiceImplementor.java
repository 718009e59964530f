/*
 * Stands in for the installer framework (com.installshield.*), the host program that loads the
 * installer beans of 002_itcins. Only the members those beans call, written from their callers.
 */
package com.installshield.wizard.service;

/** Base of the service implementations: knows the wizard services it belongs to. */
public abstract class AbstractServiceImplementor implements Service {
    private WizardServices services;

    public WizardServices getServices() {
        return services;
    }

    public void setServices(WizardServices services) {
        this.services = services;
    }
}
