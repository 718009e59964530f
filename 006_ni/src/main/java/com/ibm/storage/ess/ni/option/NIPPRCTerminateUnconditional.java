package com.ibm.storage.ess.ni.option;

/**
 * Terminate without checking the pair's peer.
 */
public class NIPPRCTerminateUnconditional extends NIPPRCTerminate
{
    /**
     * The sole instance; it appears in no conflict row of NIPPRCTerminate.validate.
     */
    public static final NIPPRCTerminateUnconditional Option = new NIPPRCTerminateUnconditional();

    private NIPPRCTerminateUnconditional()
    {
    }
}
