package com.ibm.storage.ess.ni.option;

/**
 * Remove the paths even while pairs use them.
 */
public class NIPPRCRemovePathForceIfPairsExist extends NIPPRCRemovePath
{
    /**
     * The sole instance; validate refuses it together with NIPPRCRemovePathDoNotForceIfPairsExist.
     */
    public static final NIPPRCRemovePathForceIfPairsExist Option = new NIPPRCRemovePathForceIfPairsExist();

    private NIPPRCRemovePathForceIfPairsExist()
    {
    }
}
