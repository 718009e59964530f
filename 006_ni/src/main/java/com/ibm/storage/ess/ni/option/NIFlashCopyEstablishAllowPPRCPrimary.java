package com.ibm.storage.ess.ni.option;

/**
 * Allow the FlashCopy target to be a PPRC primary volume.
 */
public class NIFlashCopyEstablishAllowPPRCPrimary extends NIFlashCopyEstablish
{
    /**
     * The only instance. Equality is by class, so == and equals agree.
     */
    public static final NIFlashCopyEstablishAllowPPRCPrimary Option = new NIFlashCopyEstablishAllowPPRCPrimary();

    private NIFlashCopyEstablishAllowPPRCPrimary()
    {
    }
}
