package com.ibm.storage.ess.ni.identifiers;

/**
 * Identifier of a SCSI host port (a host attachment defined on the ESS): its ESS and its number in the ESS.
 */
public class NISCSIHostPortID extends NIResourceID
{
    private NIESSID ess;
    private int hostPort;

    public NISCSIHostPortID(NIESSID ess, int hostPort)
    {
        this.ess = ess;
        this.hostPort = hostPort;
    }

    public NIESSID getESS()
    {
        return ess;
    }

    public boolean isValid()
    {
        // Needs a valid ESS and a host port of 0 or more. No upper bound is checked.
        return super.isValid() && hostPort >= 0;
    }

    protected Object[] getKey()
    {
        // Host ports sort by ESS, then by number.
        return new Object[] { ess, new Integer(hostPort) };
    }
}
