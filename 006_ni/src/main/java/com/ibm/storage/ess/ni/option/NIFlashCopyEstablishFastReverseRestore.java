package com.ibm.storage.ess.ni.option;

/**
 * Reverse the relationship without waiting for the background copy.
 */
public class NIFlashCopyEstablishFastReverseRestore extends NIFlashCopyEstablish
{
    /**
     * The only instance. Equality is by class, so == and equals agree.
     */
    public static final NIFlashCopyEstablishFastReverseRestore Option = new NIFlashCopyEstablishFastReverseRestore();

    private NIFlashCopyEstablishFastReverseRestore()
    {
    }
}
