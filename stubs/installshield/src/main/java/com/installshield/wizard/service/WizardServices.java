/*
 * Stands in for the installer framework (com.installshield.*), the host program that loads the
 * installer beans of 002_itcins. Only the members those beans call, written from their callers.
 */
package com.installshield.wizard.service;

import com.installshield.util.StringResolverMethod;

/** The wizard's services, its value store and its string resolver. */
public interface WizardServices {
    Service getService(String name) throws ServiceException;
    Object getValue(String name);
    void setValue(String name, Object value);
    String resolveString(String text);
    void addStringResolverMethod(StringResolverMethod method);
}
