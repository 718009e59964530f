package com.ibm.storage.ess.ni.option;

/**
 * Options of asynchronous PPRC (Global Mirror) control.
 */
public abstract class NIAsyncPPRC extends NIOption
{
    protected NIAsyncPPRC()
    {
    }

    /**
     * Refuses master together with subordinate.
     */
    public static boolean validate(NIAsyncPPRC[] options)
    {
        // Refuses a null array or null element. Master and subordinate may not both appear.
        return checkOptions(options, new Class[][] {
            { NIAsyncPPRCMaster.class, NIAsyncPPRCSubordinate.class } });
    }
}
