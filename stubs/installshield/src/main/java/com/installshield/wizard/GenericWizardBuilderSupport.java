/*
 * Stands in for the installer framework (com.installshield.*), the host program that loads the
 * installer beans of 002_itcins. Only the members those beans call, written from their callers.
 */
package com.installshield.wizard;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/** The kit builder's side of build(): records what the beans put into the kit. */
public class GenericWizardBuilderSupport implements WizardBuilderSupport {
    private final List classes = new ArrayList();
    private final List services = new ArrayList();
    private final List resources = new ArrayList();
    private final List log = new ArrayList();

    public void putClass(String className) {
        if (!classes.contains(className)) {
            classes.add(className);
        }
    }

    public void putResource(URL source, String target) {
        resources.add(target);
    }

    public void putResource(String source, String target) {
        resources.add(target);
    }

    public void putResourceBundles(String baseName) {
        resources.add(baseName);
    }

    public void putPackage(String packageName) {
        resources.add(packageName);
    }

    public void putPackage(String packageName, boolean recursive) {
        resources.add(packageName);
    }

    public void putRequiredService(String serviceName) {
        if (!services.contains(serviceName)) {
            services.add(serviceName);
        }
    }

    public void logEvent(Object source, String type, Object message) {
        log.add(type + ": " + message);
    }

    public List getClasses() { return classes; }
    public List getRequiredServices() { return services; }
    public List getResources() { return resources; }
    public List getLog() { return log; }
}
