package com.ibm.storage.ess.ni.option;

/**
 * Options of a FlashCopy withdraw.
 */
public abstract class NIFlashCopyWithdraw extends NIFlashCopy
{
    protected NIFlashCopyWithdraw()
    {
    }

    /**
     * Refuses commit together with revert.
     */
    public static boolean validate(NIFlashCopyWithdraw[] options)
    {
        // Refuses a null array or null element. Commit and revert may not both appear.
        return checkOptions(options, new Class[][] {
            { NIFlashCopyWithdrawCommit.class, NIFlashCopyWithdrawRevert.class } });
    }
}
