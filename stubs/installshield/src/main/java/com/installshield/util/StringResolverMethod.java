/*
 * Stands in for the installer framework (com.installshield.*), the host program that loads the
 * installer beans of 002_itcins. Only the members those beans call, written from their callers.
 */
package com.installshield.util;

/** A named resolver for the token $NAME(argument) in strings the wizard resolves. */
public interface StringResolverMethod {
    String getName();
    String evaluate(String argument);
}
