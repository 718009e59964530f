/*
 * Single-instance withdraw option; NIFlashCopyWithdraw.validate refuses any set holding it
 * together with the revert option.
 */
package com.ibm.storage.ess.ni.option;

/**
 * Commit a revertible relationship.
 */
public class NIFlashCopyWithdrawCommit extends NIFlashCopyWithdraw
{
    public static final NIFlashCopyWithdrawCommit Option = new NIFlashCopyWithdrawCommit();

    private NIFlashCopyWithdrawCommit()
    {
    }
}
