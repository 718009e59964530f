package com.ibm.storage.ess.ni.option;

/**
 * Options of a PPRC path removal.
 */
public abstract class NIPPRCRemovePath extends NIOption
{
    protected NIPPRCRemovePath()
    {
    }

    /**
     * Refuses both link types, and force together with do-not-force.
     */
    public static boolean validate(NIPPRCRemovePath[] options)
    {
        // Each row lists option classes that exclude one another. A new conflicting pair needs a
        // new row.
        return checkOptions(options, new Class[][] {
            { NIPPRCRemovePathEscon.class, NIPPRCRemovePathFCP.class },
            { NIPPRCRemovePathForceIfPairsExist.class, NIPPRCRemovePathDoNotForceIfPairsExist.class } });
    }
}
