/*
 * Stands in for the installer framework (com.installshield.*), the host program that loads the
 * installer beans of 002_itcins. Only the members those beans call, written from their callers.
 */
package com.installshield.wizard.service;

import com.installshield.archive.ArchiveBuilderSupport;

/** Build-time support of a service implementor. */
public interface ServiceBuilderSupport extends ArchiveBuilderSupport {
    void putRequiredService(String serviceName);
}
