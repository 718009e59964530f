package com.ibm.storage.ess.ni.option;

/**
 * Start the background copy of a relationship made without one.
 */
public class NIFlashCopyWithdrawInitiateBackground extends NIFlashCopyWithdraw
{
    /**
     * The only instance. Equality is by class, so == and equals agree.
     */
    public static final NIFlashCopyWithdrawInitiateBackground Option = new NIFlashCopyWithdrawInitiateBackground();

    private NIFlashCopyWithdrawInitiateBackground()
    {
    }
}
