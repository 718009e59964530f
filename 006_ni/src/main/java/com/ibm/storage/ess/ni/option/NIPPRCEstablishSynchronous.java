/*
 * Provides the single synchronous-copy establish option; the private constructor makes Option its
 * only instance.
 */
package com.ibm.storage.ess.ni.option;

/**
 * Copy synchronously.
 */
public class NIPPRCEstablishSynchronous extends NIPPRCEstablish
{
    public static final NIPPRCEstablishSynchronous Option = new NIPPRCEstablishSynchronous();

    private NIPPRCEstablishSynchronous()
    {
    }
}
