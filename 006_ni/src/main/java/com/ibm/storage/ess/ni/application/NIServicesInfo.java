package com.ibm.storage.ess.ni.application;

import java.io.Serializable;
import java.net.InetAddress;

/**
 * Where the NI server of a storage unit runs: its address and, for a unit with two management
 * servers, the address of the second one.
 */
public class NIServicesInfo implements Serializable
{
    private InetAddress primary;
    /**
     * Null when the unit has one server; connect then tries only the primary.
     */
    private InetAddress secondary;

    public NIServicesInfo(InetAddress primary)
    {
        // With no second address, a failed primary leaves connect nothing else to try.
        this(primary, null);
    }

    public NIServicesInfo(InetAddress primary, InetAddress secondary)
    {
        this.primary = primary;
        this.secondary = secondary;
    }

    public InetAddress getPrimaryAddress()
    {
        return primary;
    }

    /**
     * @return the second server's address, or null
     */
    public InetAddress getSecondaryAddress()
    {
        return secondary;
    }
}
