package com.ibm.storage.ess.ni.identifiers;

/**
 * Identifier of an extent pool: its ESS and its number in the ESS.
 */
public class NIExtentPoolID extends NIResourceID
{
    /**
     * The owning ESS; isValid fails while this is null or invalid.
     */
    private NIESSID ess;
    private int extentPool;

    public NIExtentPoolID(NIESSID ess, int extentPool)
    {
        this.ess = ess;
        this.extentPool = extentPool;
    }

    public NIESSID getESS()
    {
        return ess;
    }

    public int getExtentPoolNumber()
    {
        return extentPool;
    }

    public boolean isValid()
    {
        // Needs a valid ESS and a pool number of 0 or more. No upper bound is checked.
        return super.isValid() && extentPool >= 0;
    }

    protected Object[] getKey()
    {
        // Pools sort by ESS first, then by pool number.
        return new Object[] { ess, new Integer(extentPool) };
    }
}
