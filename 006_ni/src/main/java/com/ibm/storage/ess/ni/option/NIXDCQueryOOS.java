package com.ibm.storage.ess.ni.option;

/**
 * Options of an XDC out-of-sync query.
 */
public abstract class NIXDCQueryOOS extends NIXDC
{
    protected NIXDCQueryOOS()
    {
    }

    /**
     * Refuses the LSS scope together with the box scope.
     */
    public static boolean validate(NIXDCQueryOOS[] options)
    {
        // A new scope class must join this row to be refused alongside these two.
        return checkOptions(options, new Class[][] {
            { NIXDCQueryOOSLss.class, NIXDCQueryOOSBox.class } });
    }
}
