/*
 * Stands in for the installer framework (com.installshield.*), the host program that loads the
 * installer beans of 002_itcins. Only the members those beans call, written from their callers.
 */
package com.installshield.util;

/** An operation that cannot be done on the given arguments (for example keys of two products). */
public class OperationRejectedException extends RuntimeException {
    public OperationRejectedException(String message) {
        super(message);
    }
}
