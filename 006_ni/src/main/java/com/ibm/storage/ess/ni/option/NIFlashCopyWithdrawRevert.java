/*
 * Counterpart of the commit option; NIFlashCopyWithdraw.validate rejects a set containing both,
 * and Option holds the sole instance.
 */
package com.ibm.storage.ess.ni.option;

/**
 * Revert a revertible relationship.
 */
public class NIFlashCopyWithdrawRevert extends NIFlashCopyWithdraw
{
    public static final NIFlashCopyWithdrawRevert Option = new NIFlashCopyWithdrawRevert();

    private NIFlashCopyWithdrawRevert()
    {
    }
}
