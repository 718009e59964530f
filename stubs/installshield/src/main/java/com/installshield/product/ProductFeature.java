/*
 * Stands in for the installer framework (com.installshield.*), the host program that loads the
 * installer beans of 002_itcins. Only the members those beans call, written from their callers.
 */
package com.installshield.product;

/** A feature of the product: the user selects it for install or uninstall. */
public class ProductFeature extends ProductBean {
    public ProductFeature(String beanId, SoftwareObjectKey key) {
        super(beanId, key);
        setProperty("activeForUninstall", Boolean.TRUE);
    }

    public boolean isActiveForUninstall() {
        return Boolean.TRUE.equals(getProperty("activeForUninstall"));
    }
}
