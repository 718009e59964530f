package com.ibm.storage.ess.ni.option;

/**
 * The LSS acts as a subordinate of the session's master.
 */
public class NIAsyncPPRCSubordinate extends NIAsyncPPRC
{
    /**
     * The only instance. Equality is by class, so == and equals agree.
     */
    public static final NIAsyncPPRCSubordinate Option = new NIAsyncPPRCSubordinate();

    private NIAsyncPPRCSubordinate()
    {
    }
}
