package com.ibm.storage.ess.ni.option;

/**
 * Name the relationship by its source volume only.
 */
public class NIFlashCopyEstablishSpecifySourceOnly extends NIFlashCopyEstablish
{
    /**
     * The only instance. Equality is by class, so == and equals agree.
     */
    public static final NIFlashCopyEstablishSpecifySourceOnly Option = new NIFlashCopyEstablishSpecifySourceOnly();

    private NIFlashCopyEstablishSpecifySourceOnly()
    {
    }
}
