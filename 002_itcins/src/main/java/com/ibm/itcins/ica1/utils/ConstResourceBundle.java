package com.ibm.itcins.ica1.utils;

import java.util.ListResourceBundle;
import java.util.MissingResourceException;

/**
 * Base of the installer's constant tables: a list bundle whose lookups can fall back to a
 * default instead of throwing.
 */
public abstract class ConstResourceBundle extends ListResourceBundle {

    public ConstResourceBundle() {
    }

    /**
     * Returns the string of the key, or dflt if no bundle in the chain holds it.
     */
    public String getString(String key, String dflt) {
        try {
            return getString(key);
        } catch (MissingResourceException e) {
            return dflt;
        }
    }

    /**
     * Returns the string array of the key, or dflt if no bundle in the chain holds it.
     */
    public String[] getStringArray(String key, String[] dflt) {
        try {
            return getStringArray(key);
        } catch (MissingResourceException e) {
            return dflt;
        }
    }
}
