package com.ibm.storage.ess.ni.identifiers;

/**
 * Identifier of a host adapter port of an ESS used for PPRC links: its ESS and port ID (the
 * system adapter ID, -1 when not known).
 */
public abstract class NIHostPortID extends NIResourceID
{
    private NIESSID ess;
    private int portID;

    protected NIHostPortID(NIESSID ess, int portID)
    {
        this.ess = ess;
        this.portID = portID;
    }

    public NIESSID getESS()
    {
        return ess;
    }

    public int getPortID()
    {
        return portID;
    }

    public boolean isValid()
    {
        // An unknown port, given as -1, fails this check, as does any other negative ID.
        return super.isValid() && portID >= 0;
    }

    protected Object[] getKey()
    {
        // Key is ESS then port ID. The subclass name keeps different port kinds apart.
        return new Object[] { ess, new Integer(portID) };
    }
}
