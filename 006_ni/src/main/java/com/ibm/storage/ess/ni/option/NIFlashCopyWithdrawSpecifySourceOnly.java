package com.ibm.storage.ess.ni.option;

/**
 * Name the relationship by its source volume only.
 */
public class NIFlashCopyWithdrawSpecifySourceOnly extends NIFlashCopyWithdraw
{
    /**
     * The only instance. Equality is by class, so == and equals agree.
     */
    public static final NIFlashCopyWithdrawSpecifySourceOnly Option = new NIFlashCopyWithdrawSpecifySourceOnly();

    private NIFlashCopyWithdrawSpecifySourceOnly()
    {
    }
}
