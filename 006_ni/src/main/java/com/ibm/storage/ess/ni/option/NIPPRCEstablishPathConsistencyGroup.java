package com.ibm.storage.ess.ni.option;

/**
 * Make the paths part of a consistency group.
 */
public class NIPPRCEstablishPathConsistencyGroup extends NIPPRCEstablishPath
{
    /**
     * The only instance. Equality is by class, so == and equals agree.
     */
    public static final NIPPRCEstablishPathConsistencyGroup Option = new NIPPRCEstablishPathConsistencyGroup();

    private NIPPRCEstablishPathConsistencyGroup()
    {
    }
}
