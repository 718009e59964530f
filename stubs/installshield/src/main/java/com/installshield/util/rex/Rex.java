/*
 * Stands in for the installer framework (com.installshield.*), the host program that loads the
 * installer beans of 002_itcins. Only the members those beans call, written from their callers.
 */
package com.installshield.util.rex;

import java.util.regex.Pattern;

/** Regular expression match: true when the expression is found in the text. */
public class Rex {
    public static boolean matches(String text, String regex) {
        return text != null && Pattern.compile(regex).matcher(text).find();
    }
}
