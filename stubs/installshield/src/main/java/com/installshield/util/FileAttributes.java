/*
 * Stands in for the installer framework (com.installshield.*), the host program that loads the
 * installer beans of 002_itcins. Only the members those beans call, written from their callers.
 */
package com.installshield.util;

/** Unix-style permission bits of a file. */
public class FileAttributes {
    private int attributes;

    public FileAttributes() {
    }

    public FileAttributes(int attributes) {
        this.attributes = attributes;
    }

    public int getAttributes() {
        return attributes;
    }

    public void setAttributes(int attributes) {
        this.attributes = attributes;
    }
}
