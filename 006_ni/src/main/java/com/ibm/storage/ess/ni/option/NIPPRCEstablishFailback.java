package com.ibm.storage.ess.ni.option;

/**
 * Resynchronize from the former secondary after a failover.
 */
public class NIPPRCEstablishFailback extends NIPPRCEstablish
{
    /**
     * The only instance. It may not be combined with failover.
     */
    public static final NIPPRCEstablishFailback Option = new NIPPRCEstablishFailback();

    private NIPPRCEstablishFailback()
    {
    }
}
