package com.ibm.storage.ess.ni.identifiers;

/**
 * Identifier of an ESCON director (switch) between two ESSs.
 */
public class NISwitchID extends NIResourceID
{
    private String manufacturer;
    private String type;
    private String model;
    private String sequence;

    public NISwitchID(String manufacturer, String type, String model, String sequence)
    {
        this.manufacturer = manufacturer;
        this.type = type;
        this.model = model;
        this.sequence = sequence;
    }

    /** A switch is not part of an ESS. */
    public NIESSID getESS()
    {
        // With a null ESS the inherited check could never pass, so isValid is overridden below.
        return null;
    }

    public String getSequence()
    {
        return sequence;
    }

    public boolean isValid()
    {
        // Only a non-empty sequence is required. The other parts may be null.
        return sequence != null && sequence.length() > 0;
    }

    protected Object[] getKey()
    {
        // Switches sort by manufacturer, type, model, then sequence. Null parts sort first.
        return new Object[] { manufacturer, type, model, sequence };
    }
}
