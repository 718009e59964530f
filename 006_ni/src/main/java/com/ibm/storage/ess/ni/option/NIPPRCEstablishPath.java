package com.ibm.storage.ess.ni.option;

/**
 * Options of a PPRC path establish.
 */
public abstract class NIPPRCEstablishPath extends NIOption
{
    protected NIPPRCEstablishPath()
    {
    }

    /**
     * Refuses "do not create if the path exists" together with "force replace".
     */
    public static boolean validate(NIPPRCEstablishPath[] options)
    {
        // Refuses a null array or null element. The other path options combine freely.
        return checkOptions(options, new Class[][] {
            { NIPPRCEstablishPathDoNotCreateIfPathExists.class, NIPPRCEstablishPathForceReplace.class } });
    }
}
