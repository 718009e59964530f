/*
 * Provides the single full-initial-copy establish option as Option; the private constructor blocks
 * any other instance.
 */
package com.ibm.storage.ess.ni.option;

/**
 * Copy all tracks initially.
 */
public class NIPPRCEstablishInitialCopyFull extends NIPPRCEstablish
{
    public static final NIPPRCEstablishInitialCopyFull Option = new NIPPRCEstablishInitialCopyFull();

    private NIPPRCEstablishInitialCopyFull()
    {
    }
}
