package com.ibm.storage.ess.ni.identifiers;

/**
 * Identifier of an ESCON host adapter port.
 */
public class NIESCONPortID extends NIHostPortID
{
    /**
     * Adds nothing to NIHostPortID; only the type marks the port as ESCON.
     */
    public NIESCONPortID(NIESSID ess, int portID)
    {
        super(ess, portID);
    }
}
