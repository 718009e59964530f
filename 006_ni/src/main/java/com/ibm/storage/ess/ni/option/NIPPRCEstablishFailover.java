package com.ibm.storage.ess.ni.option;

/**
 * Make the secondary a suspended primary.
 */
public class NIPPRCEstablishFailover extends NIPPRCEstablish
{
    /**
     * The only instance. It may not be combined with failback.
     */
    public static final NIPPRCEstablishFailover Option = new NIPPRCEstablishFailover();

    private NIPPRCEstablishFailover()
    {
    }
}
