/*
 * Stands in for the installer framework (com.installshield.*), the host program that loads the
 * installer beans of 002_itcins. Only the members those beans call, written from their callers.
 */
package com.installshield.wizard;

import com.installshield.archive.ArchiveBuilderSupport;

/** Build-time support of a wizard: also collects the services the beans need. */
public interface WizardBuilderSupport extends ArchiveBuilderSupport {
    void putRequiredService(String serviceName);
}
