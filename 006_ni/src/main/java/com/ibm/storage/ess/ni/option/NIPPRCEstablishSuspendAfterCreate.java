package com.ibm.storage.ess.ni.option;

/**
 * Suspend the pair once it is made.
 */
public class NIPPRCEstablishSuspendAfterCreate extends NIPPRCEstablish
{
    /**
     * The sole instance; the private constructor stops any other from being made.
     */
    public static final NIPPRCEstablishSuspendAfterCreate Option = new NIPPRCEstablishSuspendAfterCreate();

    private NIPPRCEstablishSuspendAfterCreate()
    {
    }
}
