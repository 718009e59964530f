package com.ibm.storage.ess.ni.identifiers;

/**
 * Identifier of an I/O port of an ESS, named by its interface identifier.
 */
public class NIIOPortID extends NIResourceID
{
    private NIESSID ess;
    private long interfaceIdentifier;

    public NIIOPortID(NIESSID ess, long interfaceIdentifier)
    {
        this.ess = ess;
        this.interfaceIdentifier = interfaceIdentifier;
    }

    public NIESSID getESS()
    {
        return ess;
    }

    public long getInterfaceIdentifier()
    {
        return interfaceIdentifier;
    }

    /**
     * isValid is inherited, so only the ESS is checked and any interface identifier passes. Ports
     * sort by ESS, then identifier.
     */
    protected Object[] getKey()
    {
        return new Object[] { ess, new Long(interfaceIdentifier) };
    }
}
