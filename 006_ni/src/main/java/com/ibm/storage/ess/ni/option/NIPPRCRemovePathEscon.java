package com.ibm.storage.ess.ni.option;

/**
 * The paths use ESCON links.
 */
public class NIPPRCRemovePathEscon extends NIPPRCRemovePath
{
    /**
     * The sole instance; validate refuses it together with NIPPRCRemovePathFCP.
     */
    public static final NIPPRCRemovePathEscon Option = new NIPPRCRemovePathEscon();

    private NIPPRCRemovePathEscon()
    {
    }
}
