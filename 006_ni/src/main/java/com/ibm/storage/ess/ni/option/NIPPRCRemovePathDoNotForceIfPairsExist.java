package com.ibm.storage.ess.ni.option;

/**
 * Keep the paths while pairs use them.
 */
public class NIPPRCRemovePathDoNotForceIfPairsExist extends NIPPRCRemovePath
{
    /**
     * The sole instance; validate refuses it together with NIPPRCRemovePathForceIfPairsExist.
     */
    public static final NIPPRCRemovePathDoNotForceIfPairsExist Option = new NIPPRCRemovePathDoNotForceIfPairsExist();

    private NIPPRCRemovePathDoNotForceIfPairsExist()
    {
    }
}
