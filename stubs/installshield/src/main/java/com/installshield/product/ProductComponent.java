/*
 * Stands in for the installer framework (com.installshield.*), the host program that loads the
 * installer beans of 002_itcins. Only the members those beans call, written from their callers.
 */
package com.installshield.product;

/** A component of the product: files and actions installed together. */
public class ProductComponent extends ProductBean {
    public ProductComponent(String beanId, SoftwareObjectKey key) {
        super(beanId, key);
    }
}
