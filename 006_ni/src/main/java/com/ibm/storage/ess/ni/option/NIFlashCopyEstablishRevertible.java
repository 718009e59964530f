package com.ibm.storage.ess.ni.option;

/**
 * Establish the relationship so that it can be committed or reverted.
 */
public class NIFlashCopyEstablishRevertible extends NIFlashCopyEstablish
{
    /**
     * The only instance. Equality is by class, so == and equals agree.
     */
    public static final NIFlashCopyEstablishRevertible Option = new NIFlashCopyEstablishRevertible();

    private NIFlashCopyEstablishRevertible()
    {
    }
}
