package com.ibm.storage.ess.ni.identifiers;

/**
 * Identifier of a volume group: its ESS and its number in the ESS.
 */
public class NIVolumeGroupID extends NIResourceID
{
    private NIESSID ess;
    private int volumeGroup;

    public NIVolumeGroupID(NIESSID ess, int volumeGroup)
    {
        this.ess = ess;
        this.volumeGroup = volumeGroup;
    }

    public NIESSID getESS()
    {
        return ess;
    }

    public int getVolumeGroupNumber()
    {
        return volumeGroup;
    }

    public boolean isValid()
    {
        // Needs a valid ESS and a group number of 0 or more. No upper bound is checked.
        return super.isValid() && volumeGroup >= 0;
    }

    protected Object[] getKey()
    {
        // Volume groups sort by ESS, then by number.
        return new Object[] { ess, new Integer(volumeGroup) };
    }
}
