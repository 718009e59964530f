/*
 * Stands in for the installer framework (com.installshield.*), the host program that loads the
 * installer beans of 002_itcins. Only the members those beans call, written from their callers.
 */
package com.installshield.product;

import com.installshield.util.OperationRejectedException;

/** Identifies a software object: UID, version and instance number. */
public class SoftwareObjectKey {
    private String uid;
    private SoftwareVersion version = new SoftwareVersion();
    private int instance;

    public SoftwareObjectKey() {
    }

    public SoftwareObjectKey(String uid, SoftwareVersion version, int instance) {
        this.uid = uid;
        this.version = version;
        this.instance = instance;
    }

    public String getUID() { return uid; }
    public void setUID(String uid) { this.uid = uid; }
    public SoftwareVersion getVersion() { return version; }
    public void setVersion(SoftwareVersion version) { this.version = version; }
    public int getInstance() { return instance; }
    public void setInstance(int instance) { this.instance = instance; }

    /** Compares the versions of two keys of the same UID; keys of two UIDs are rejected. */
    public int compareTo(SoftwareObjectKey other) {
        if (uid == null || !uid.equals(other.uid)) {
            throw new OperationRejectedException("cannot compare " + uid + " with " + other.uid);
        }
        return version.compareTo(other.version);
    }

    public boolean equals(Object o) {
        if (!(o instanceof SoftwareObjectKey)) {
            return false;
        }
        SoftwareObjectKey k = (SoftwareObjectKey) o;
        return (uid == null ? k.uid == null : uid.equals(k.uid)) && instance == k.instance
                && version.compareTo(k.version) == 0;
    }

    public int hashCode() {
        return (uid == null ? 0 : uid.hashCode()) + instance;
    }

    public String toString() {
        return uid + " " + version + " #" + instance;
    }
}
