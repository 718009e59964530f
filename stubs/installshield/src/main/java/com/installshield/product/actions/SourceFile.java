/*
 * Stands in for the installer framework (com.installshield.*), the host program that loads the
 * installer beans of 002_itcins. Only the members those beans call, written from their callers.
 */
package com.installshield.product.actions;

import com.installshield.util.FileAttributes;

/** A file or folder that a files bean copies into the product. */
public class SourceFile {
    private final String name;
    private int entryType;
    private boolean includeSubdirs;
    private FileAttributes attributes = new FileAttributes();

    public SourceFile(String name) {
        this.name = name;
    }

    public String getName() { return name; }
    public int getEntryType() { return entryType; }
    public void setEntryType(int entryType) { this.entryType = entryType; }
    public boolean getIncludeSubdirs() { return includeSubdirs; }
    public void setIncludeSubdirs(boolean includeSubdirs) { this.includeSubdirs = includeSubdirs; }
    public FileAttributes getAttributes() { return attributes; }
    public void setAttributes(FileAttributes attributes) { this.attributes = attributes; }
}
