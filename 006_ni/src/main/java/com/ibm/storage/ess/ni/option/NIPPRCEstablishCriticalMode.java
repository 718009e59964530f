package com.ibm.storage.ess.ni.option;

/**
 * Fail writes to the primary when the secondary cannot be updated (CKD only).
 */
public class NIPPRCEstablishCriticalMode extends NIPPRCEstablish
{
    /**
     * The only instance. Equality is by class, so == and equals agree.
     */
    public static final NIPPRCEstablishCriticalMode Option = new NIPPRCEstablishCriticalMode();

    private NIPPRCEstablishCriticalMode()
    {
    }
}
