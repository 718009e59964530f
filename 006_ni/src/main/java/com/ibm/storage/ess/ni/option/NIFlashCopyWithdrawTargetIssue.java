package com.ibm.storage.ess.ni.option;

/**
 * Issue the withdraw to the target volume.
 */
public class NIFlashCopyWithdrawTargetIssue extends NIFlashCopyWithdraw
{
    /**
     * The only instance. Equality is by class, so == and equals agree.
     */
    public static final NIFlashCopyWithdrawTargetIssue Option = new NIFlashCopyWithdrawTargetIssue();

    private NIFlashCopyWithdrawTargetIssue()
    {
    }
}
