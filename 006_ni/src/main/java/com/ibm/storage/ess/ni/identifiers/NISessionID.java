package com.ibm.storage.ess.ni.identifiers;

/**
 * Identifier of an asynchronous PPRC session: session type and session number (1 to 255).
 */
public class NISessionID extends NIResourceID
{
    private int type;
    private int number;

    public NISessionID(int type, int number)
    {
        this.type = type;
        this.number = number;
    }

    /**
     * @return true when the session number lies in the range 1 to 255
     */
    public static boolean validate(int sessionNumber)
    {
        return sessionNumber >= 1 && sessionNumber <= 255;
    }

    /** A session spans the ESSs of its LSSs. */
    public NIESSID getESS()
    {
        // With a null ESS the inherited check could never pass, so isValid is overridden below.
        return null;
    }

    public int getSessionType()
    {
        return type;
    }

    public int getSessionNumber()
    {
        return number;
    }

    public boolean isValid()
    {
        // Only the number is checked. The type is not checked, and no ESS is needed.
        return validate(number);
    }

    protected Object[] getKey()
    {
        // Sessions sort by type first, then by number.
        return new Object[] { new Integer(type), new Integer(number) };
    }
}
