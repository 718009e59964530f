package com.ibm.storage.ess.ni.option;

/**
 * Allow the primary to be the secondary of another pair.
 */
public class NIPPRCEstablishCascade extends NIPPRCEstablish
{
    /**
     * The only instance. Equality is by class, so == and equals agree.
     */
    public static final NIPPRCEstablishCascade Option = new NIPPRCEstablishCascade();

    private NIPPRCEstablishCascade()
    {
    }
}
