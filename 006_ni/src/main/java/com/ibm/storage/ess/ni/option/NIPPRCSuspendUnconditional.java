package com.ibm.storage.ess.ni.option;

/**
 * Suspend without checking the pair's peer.
 */
public class NIPPRCSuspendUnconditional extends NIPPRCSuspend
{
    /**
     * The sole instance; it appears in no conflict row of NIPPRCSuspend.validate.
     */
    public static final NIPPRCSuspendUnconditional Option = new NIPPRCSuspendUnconditional();

    private NIPPRCSuspendUnconditional()
    {
    }
}
