package com.ibm.storage.ess.ni.option;

/**
 * Copy the changed tracks back from the target to the source.
 */
public class NIFlashCopyEstablishReverseRestore extends NIFlashCopyEstablish
{
    /**
     * The only instance. Equality is by class, so == and equals agree.
     */
    public static final NIFlashCopyEstablishReverseRestore Option = new NIFlashCopyEstablishReverseRestore();

    private NIFlashCopyEstablishReverseRestore()
    {
    }
}
