package com.ibm.storage.ess.ni.option;

/**
 * Options of a PPRC pair establish.
 */
public abstract class NIPPRCEstablish extends NIOption
{
    protected NIPPRCEstablish()
    {
    }

    /**
     * Refuses more than one initial copy mode, synchronous together with extended distance,
     * and failover together with failback.
     */
    public static boolean validate(NIPPRCEstablish[] options)
    {
        // Each group allows at most one member and requires none. An empty set therefore passes,
        // and repeats of one option count once.
        return checkOptions(options, new Class[][] {
            { NIPPRCEstablishInitialCopyFull.class, NIPPRCEstablishInitialCopyOutOfSync.class,
                NIPPRCEstablishNoInitialCopy.class },
            { NIPPRCEstablishSynchronous.class, NIPPRCEstablishExtendedDistance.class },
            { NIPPRCEstablishFailover.class, NIPPRCEstablishFailback.class } });
    }
}
