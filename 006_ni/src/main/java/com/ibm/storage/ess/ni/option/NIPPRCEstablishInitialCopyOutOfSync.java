/*
 * Provides the single out-of-sync-only initial copy option for a PPRC establish; Option is its
 * only instance, as the constructor is private.
 */
package com.ibm.storage.ess.ni.option;

/**
 * Copy only the out-of-sync tracks initially.
 */
public class NIPPRCEstablishInitialCopyOutOfSync extends NIPPRCEstablish
{
    public static final NIPPRCEstablishInitialCopyOutOfSync Option = new NIPPRCEstablishInitialCopyOutOfSync();

    private NIPPRCEstablishInitialCopyOutOfSync()
    {
    }
}
