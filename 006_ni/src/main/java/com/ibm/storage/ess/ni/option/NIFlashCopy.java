package com.ibm.storage.ess.ni.option;

/**
 * Options of FlashCopy operations.
 */
public abstract class NIFlashCopy extends NIOption
{
    /**
     * Has no validate of its own. The establish and withdraw families each check their own sets.
     */
    protected NIFlashCopy()
    {
    }
}
