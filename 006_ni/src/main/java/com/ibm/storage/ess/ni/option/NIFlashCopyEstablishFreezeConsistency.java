package com.ibm.storage.ess.ni.option;

/**
 * Freeze the source for a consistency group.
 */
public class NIFlashCopyEstablishFreezeConsistency extends NIFlashCopyEstablish
{
    /**
     * The only instance. Equality is by class, so == and equals agree.
     */
    public static final NIFlashCopyEstablishFreezeConsistency Option = new NIFlashCopyEstablishFreezeConsistency();

    private NIFlashCopyEstablishFreezeConsistency()
    {
    }
}
