package com.ibm.storage.ess.ni.option;

/**
 * Options of an XDC session query.
 */
public abstract class NIXDCQuerySession extends NIXDC
{
    protected NIXDCQuerySession()
    {
    }

    /**
     * Accepts any set without null elements.
     */
    public static boolean validate(NIXDCQuerySession[] options)
    {
        // The table is empty, so no pair of option classes is refused.
        return checkOptions(options, new Class[0][]);
    }
}
