package com.ibm.storage.ess.ni.identifiers;

/**
 * Identifier of an array site: its ESS and its number in the ESS.
 */
public class NIArraySiteID extends NIResourceID
{
    private NIESSID ess;
    private int arraySite;

    public NIArraySiteID(NIESSID ess, int arraySite)
    {
        this.ess = ess;
        this.arraySite = arraySite;
    }

    public NIESSID getESS()
    {
        return ess;
    }

    public int getArraySiteNumber()
    {
        return arraySite;
    }

    public boolean isValid()
    {
        // Array site 0 is valid; any negative number makes the identifier invalid whatever the
        // superclass check says.
        return super.isValid() && arraySite >= 0;
    }

    protected Object[] getKey()
    {
        return new Object[] { ess, new Integer(arraySite) };
    }
}
