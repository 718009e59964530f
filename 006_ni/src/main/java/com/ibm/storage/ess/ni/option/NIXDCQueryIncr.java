package com.ibm.storage.ess.ni.option;

/**
 * Options of an XDC increment status query.
 */
public abstract class NIXDCQueryIncr extends NIXDC
{
    protected NIXDCQueryIncr()
    {
    }

    /**
     * Refuses the LSS scope together with the box scope.
     */
    public static boolean validate(NIXDCQueryIncr[] options)
    {
        // The CG, background and bitmap options appear in no row, so nothing here restricts them.
        return checkOptions(options, new Class[][] {
            { NIXDCQueryIncrLss.class, NIXDCQueryIncrBox.class } });
    }
}
