/*
 * Provides the single no-initial-copy establish option; the private constructor makes Option its
 * only instance.
 */
package com.ibm.storage.ess.ni.option;

/**
 * Copy no tracks initially.
 */
public class NIPPRCEstablishNoInitialCopy extends NIPPRCEstablish
{
    public static final NIPPRCEstablishNoInitialCopy Option = new NIPPRCEstablishNoInitialCopy();

    private NIPPRCEstablishNoInitialCopy()
    {
    }
}
