package com.ibm.storage.ess.ni.option;

/**
 * The LSS acts as the session's master.
 */
public class NIAsyncPPRCMaster extends NIAsyncPPRC
{
    /**
     * The only instance. Equality is by class, so == and equals agree.
     */
    public static final NIAsyncPPRCMaster Option = new NIAsyncPPRCMaster();

    private NIAsyncPPRCMaster()
    {
    }
}
