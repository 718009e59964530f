/*
 * Single path establish option to replace existing paths; validate refuses it with the
 * do-not-create option.
 */
package com.ibm.storage.ess.ni.option;

/**
 * Replace existing paths.
 */
public class NIPPRCEstablishPathForceReplace extends NIPPRCEstablishPath
{
    public static final NIPPRCEstablishPathForceReplace Option = new NIPPRCEstablishPathForceReplace();

    private NIPPRCEstablishPathForceReplace()
    {
    }
}
