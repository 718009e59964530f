package com.ibm.storage.ess.ni.option;

/**
 * The paths use fibre channel links.
 */
public class NIPPRCRemovePathFCP extends NIPPRCRemovePath
{
    /**
     * The sole instance; validate refuses it together with NIPPRCRemovePathEscon.
     */
    public static final NIPPRCRemovePathFCP Option = new NIPPRCRemovePathFCP();

    private NIPPRCRemovePathFCP()
    {
    }
}
