package com.ibm.storage.ess.ni.option;

/**
 * Allow reads from the secondary (fixed block only).
 */
public class NIPPRCEstablishSecondaryReadEnabled extends NIPPRCEstablish
{
    /**
     * The sole instance; the private constructor stops any other from being made.
     */
    public static final NIPPRCEstablishSecondaryReadEnabled Option = new NIPPRCEstablishSecondaryReadEnabled();

    private NIPPRCEstablishSecondaryReadEnabled()
    {
    }
}
