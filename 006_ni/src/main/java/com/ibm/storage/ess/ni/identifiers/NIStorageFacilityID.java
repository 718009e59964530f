package com.ibm.storage.ess.ni.identifiers;

/**
 * Identifier of a storage facility, the unit that holds one or more ESS storage images.
 */
public class NIStorageFacilityID extends NIResourceID
{
    private String type;
    private String manufacturer;
    private String plant;
    private String sequence;

    public NIStorageFacilityID(String type, String manufacturer, String plant, String sequence)
    {
        this.type = type;
        this.manufacturer = manufacturer;
        this.plant = plant;
        this.sequence = sequence;
    }

    /** A storage facility is not part of an ESS. */
    public NIESSID getESS()
    {
        // With a null ESS the inherited check could never pass, so isValid is overridden below.
        return null;
    }

    public String getType()
    {
        return type;
    }

    public String getManufacturer()
    {
        return manufacturer;
    }

    public String getManufacturePlant()
    {
        return plant;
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
        // The key order is manufacturer, type, plant, sequence, which differs from the constructor
        // order. Null parts sort first.
        return new Object[] { manufacturer, type, plant, sequence };
    }
}
