/*
 * Stands in for the installer framework (com.installshield.*), the host program that loads the
 * installer beans of 002_itcins. Only the members those beans call, written from their callers.
 */
package com.installshield.product;

import com.installshield.wizard.service.WizardServices;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A bean of the product tree (the product, a feature, a component). Its properties are kept by
 * name; the software-object view reads them: installLocation, absoluteInstallLocation, active,
 * installStatus, displayName (localizedDisplayName), description, uninstaller.
 */
public class ProductBean implements SoftwareObject {
    private final String beanId;
    private final SoftwareObjectKey key;
    private final Map properties = new HashMap();
    private final List children = new ArrayList();
    private ProductBean parent;
    private WizardServices services;

    public ProductBean(String beanId, SoftwareObjectKey key) {
        this.beanId = beanId;
        this.key = key;
        properties.put("active", Boolean.TRUE);
        properties.put("installStatus", new Integer(0));
    }

    public String getBeanId() { return beanId; }
    public SoftwareObjectKey getKey() { return key; }
    public WizardServices getServices() { return services; }
    public void setServices(WizardServices services) { this.services = services; }
    public ProductBean getParent() { return parent; }
    public List getChildren() { return children; }

    public void add(ProductBean child) {
        child.parent = this;
        children.add(child);
    }

    public Object getProperty(String name) {
        if (name.equals("absoluteInstallLocation") && properties.get(name) == null) {
            String location = (String) properties.get("installLocation");
            return location == null ? null : new File(location).getAbsolutePath();
        }
        return properties.get(name);
    }

    public void setProperty(String name, Object value) {
        properties.put(name, value);
    }

    public boolean isActive() {
        return Boolean.TRUE.equals(getProperty("active"));
    }

    public String getInstallLocation() { return (String) getProperty("absoluteInstallLocation"); }
    public String getUninstaller() { return (String) getProperty("uninstaller"); }
    public String getDescription() { return (String) getProperty("description"); }

    public String getDisplayName() {
        Object name = getProperty("localizedDisplayName");
        return (String) (name != null ? name : getProperty("displayName"));
    }

    public int getInstallStatus() {
        return ((Number) getProperty("installStatus")).intValue();
    }

    /** The key of the bean above, or none for the root. */
    public SoftwareObjectKey[] getParents() {
        return parent == null ? new SoftwareObjectKey[0] : new SoftwareObjectKey[] { parent.getKey() };
    }
}
