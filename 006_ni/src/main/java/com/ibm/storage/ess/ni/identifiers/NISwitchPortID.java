package com.ibm.storage.ess.ni.identifiers;

/**
 * Identifier of a port of an ESCON director.
 */
public class NISwitchPortID extends NIResourceID
{
    private NISwitchID switchID;
    private byte port;

    public NISwitchPortID(NISwitchID switchID, byte port)
    {
        this.switchID = switchID;
        this.port = port;
    }

    /** A switch port is not part of an ESS. */
    public NIESSID getESS()
    {
        return null;
    }

    public NISwitchID getSwitch()
    {
        return switchID;
    }

    public byte getPort()
    {
        return port;
    }

    public boolean isValid()
    {
        // Only the switch is checked. Any port byte is accepted.
        return switchID != null && switchID.isValid();
    }

    protected Object[] getKey()
    {
        // Byte compares as a signed value, so ports above 127 sort before port 0.
        return new Object[] { switchID, new Byte(port) };
    }
}
