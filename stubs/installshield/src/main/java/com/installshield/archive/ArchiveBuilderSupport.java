/*
 * Stands in for the installer framework (com.installshield.*), the host program that loads the
 * installer beans of 002_itcins. Only the members those beans call, written from their callers.
 */
package com.installshield.archive;

import java.io.IOException;
import java.net.URL;

/** What a bean's build method hands its class, resource and package names to. */
public interface ArchiveBuilderSupport {
    void putClass(String className) throws IOException;
    void putResource(URL source, String target) throws IOException;
    void putResource(String source, String target) throws IOException;
    void putResourceBundles(String baseName) throws IOException;
    void putPackage(String packageName) throws IOException;
    void putPackage(String packageName, boolean recursive) throws IOException;
    void logEvent(Object source, String type, Object message);
}
