package com.ibm.storage.ess.ni.option;

/**
 * Destage the source's modified tracks ahead of the copy.
 */
public class NIFlashCopyEstablishAcceleratedDestage extends NIFlashCopyEstablish
{
    /**
     * The only instance. Equality is by class, so == and equals agree.
     */
    public static final NIFlashCopyEstablishAcceleratedDestage Option = new NIFlashCopyEstablishAcceleratedDestage();

    private NIFlashCopyEstablishAcceleratedDestage()
    {
    }
}
