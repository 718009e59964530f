/*
 * Single-instance withdraw option kept in Option; NIFlashCopyWithdraw.validate names it in no
 * exclusive group, so it never conflicts there.
 */
package com.ibm.storage.ess.ni.option;

/**
 * Reset the target's write inhibit.
 */
public class NIFlashCopyWithdrawResetTargetWriteInhibit extends NIFlashCopyWithdraw
{
    public static final NIFlashCopyWithdrawResetTargetWriteInhibit Option = new NIFlashCopyWithdrawResetTargetWriteInhibit();

    private NIFlashCopyWithdrawResetTargetWriteInhibit()
    {
    }
}
