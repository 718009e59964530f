package com.ibm.storage.ess.ni.identifiers;

/**
 * Identifier of an array: its ESS and its number in the ESS.
 */
public class NIArrayID extends NIResourceID
{
    private NIESSID ess;
    private int array;

    public NIArrayID(NIESSID ess, int array)
    {
        this.ess = ess;
        this.array = array;
    }

    public NIESSID getESS()
    {
        return ess;
    }

    public int getArrayNumber()
    {
        return array;
    }

    public boolean isValid()
    {
        // Invalid when the superclass check fails or the array number is negative; 0 is allowed.
        return super.isValid() && array >= 0;
    }

    protected Object[] getKey()
    {
        return new Object[] { ess, new Integer(array) };
    }
}
