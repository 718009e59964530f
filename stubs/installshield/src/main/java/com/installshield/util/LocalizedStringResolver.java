/*
 * Stands in for the installer framework (com.installshield.*), the host program that loads the
 * installer beans of 002_itcins. Only the members those beans call, written from their callers.
 */
package com.installshield.util;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/** Reads a text from a named resource bundle; null when the bundle or key is missing. */
public class LocalizedStringResolver {
    public static String resolve(String bundleName, String key) {
        try {
            return ResourceBundle.getBundle(bundleName).getString(key);
        } catch (MissingResourceException e) {
            return null;
        }
    }
}
