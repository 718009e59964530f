package com.ibm.storage.ess.ni.identifiers;

/**
 * Identifier of a fibre channel (FCP) host adapter port.
 */
public class NIFCPPortID extends NIHostPortID
{
    public NIFCPPortID(NIESSID ess, int portID)
    {
        // Equal only to FCP port identifiers, never to other host port kinds.
        super(ess, portID);
    }
}
