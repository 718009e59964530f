/*
 * Stands in for the installer framework (com.installshield.*), the host program that loads the
 * installer beans of 002_itcins. Only the members those beans call, written from their callers.
 */
package com.installshield.wizard;

import com.installshield.wizard.service.Service;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.WizardServices;

/**
 * A bean of the wizard. The host creates it by class name, sets its wizard and bean id, and calls
 * build at kit-build time and execute (or the panel calls) at run time.
 */
public abstract class WizardBean {
    private Wizard wizard;
    private String beanId;

    public Wizard getWizard() {
        return wizard;
    }

    public void setWizard(Wizard wizard) {
        this.wizard = wizard;
    }

    public String getBeanId() {
        return beanId;
    }

    public void setBeanId(String beanId) {
        this.beanId = beanId;
    }

    public WizardServices getServices() {
        return wizard.getServices();
    }

    public Service getService(String name) throws ServiceException {
        return getServices().getService(name);
    }

    public String resolveString(String text) {
        return getServices().resolveString(text);
    }

    public void logEvent(Object source, String type, Object message) {
        wizard.getWizardLog().logEvent(source, type, message);
    }

    /** Tells the view that a bean property changed; the stand-in has no view to refresh. */
    public void propertyChanged(String property) {
    }

    public void build(WizardBuilderSupport support) {
    }

    public void execute(WizardBeanEvent event) {
    }
}
