/*
 * Provides the single path establish option that leaves existing paths;
 * NIPPRCEstablishPath.validate rejects it alongside NIPPRCEstablishPathForceReplace.
 */
package com.ibm.storage.ess.ni.option;

/**
 * Leave existing paths as they are.
 */
public class NIPPRCEstablishPathDoNotCreateIfPathExists extends NIPPRCEstablishPath
{
    public static final NIPPRCEstablishPathDoNotCreateIfPathExists Option = new NIPPRCEstablishPathDoNotCreateIfPathExists();

    private NIPPRCEstablishPathDoNotCreateIfPathExists()
    {
    }
}
