package com.ibm.storage.ess.ni.identifiers;

/**
 * Identifier of an ESS storage image: machine type, model, manufacture plant, sequence number
 * and worldwide node name. Two identifiers name the same ESS when type and serial (the plant,
 * where known, followed by the sequence) agree; model and WWNN are carried along only.
 */
public class NIESSID extends NIResourceID
{
    /** Sequence of an ESS whose sequence number is not known. */
    public static final String SEQUENCE_UNKNOWN = "Unknown";

    /**
     * Compared ignoring case in getKey, unlike SEQUENCE_UNKNOWN in isValid.
     */
    private static final String PLANT_UNKNOWN = "Unknown";

    private String type;
    private String model;
    private String plant;
    private String sequence;
    private long wwnn;

    public NIESSID(String type, String model, String plant, String sequence, long wwnn)
    {
        this.type = type;
        this.model = model;
        this.plant = plant;
        this.sequence = sequence;
        this.wwnn = wwnn;
    }

    public NIESSID(String type, String plant, String sequence, long wwnn)
    {
        this(type, null, plant, sequence, wwnn);
    }

    public NIESSID getESS()
    {
        return this;
    }

    public String getType()
    {
        return type;
    }

    public String getManufacturePlant()
    {
        return plant;
    }

    public String getSequence()
    {
        return sequence;
    }

    public long getWWNN()
    {
        return wwnn;
    }

    /**
     * @return the image number, the last digit of the sequence (0 if it ends in no digit)
     */
    public int getImageNumber()
    {
        if (sequence == null || sequence.length() == 0)
            return 0;
        // Character.digit returns -1 for a non-digit, so "1234X" gives 0 and "12341" gives 1.
        int digit = Character.digit(sequence.charAt(sequence.length() - 1), 10);
        return digit < 0 ? 0 : digit;
    }

    /**
     * @return the storage facility of this image: the sequence with the image digit set to 0
     */
    public NIStorageFacilityID getStorageFacility()
    {
        String facility = sequence;
        if (sequence != null && sequence.length() > 0
                && Character.isDigit(sequence.charAt(sequence.length() - 1)))
            facility = sequence.substring(0, sequence.length() - 1) + '0';
        return new NIStorageFacilityID(type, "IBM", plant, facility);
    }

    public boolean isValid()
    {
        // A null, empty or exactly "Unknown" sequence is invalid; this check is case-sensitive.
        return sequence != null && sequence.length() > 0 && !SEQUENCE_UNKNOWN.equals(sequence);
    }

    protected Object[] getKey()
    {
        String serial = sequence;
        // Plant "75" and sequence "12340" give serial "7512340"; a null sequence leaves just the
        // plant, and an unknown or null plant leaves the sequence alone.
        if (plant != null && !PLANT_UNKNOWN.equalsIgnoreCase(plant))
            serial = plant + (sequence == null ? "" : sequence);
        return new Object[] { type, serial };
    }
}
