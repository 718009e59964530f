package com.ibm.storage.ess.ni.identifiers;

/**
 * Identifier of a rank: its ESS and its number in the ESS.
 */
public class NIRankID extends NIResourceID
{
    private NIESSID ess;
    private int rank;

    public NIRankID(NIESSID ess, int rank)
    {
        this.ess = ess;
        this.rank = rank;
    }

    public NIESSID getESS()
    {
        return ess;
    }

    public int getRankNumber()
    {
        return rank;
    }

    public boolean isValid()
    {
        // Needs a valid ESS and a rank of 0 or more. No upper bound is checked.
        return super.isValid() && rank >= 0;
    }

    protected Object[] getKey()
    {
        // Ranks sort by ESS, then by number.
        return new Object[] { ess, new Integer(rank) };
    }
}
