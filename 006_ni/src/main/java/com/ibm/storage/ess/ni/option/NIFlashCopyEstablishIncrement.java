package com.ibm.storage.ess.ni.option;

/**
 * Copy only the tracks changed since the last increment.
 */
public class NIFlashCopyEstablishIncrement extends NIFlashCopyEstablish
{
    /**
     * The only instance. It is valid only together with record changes.
     */
    public static final NIFlashCopyEstablishIncrement Option = new NIFlashCopyEstablishIncrement();

    private NIFlashCopyEstablishIncrement()
    {
    }
}
