/*
 * Holds the single asynchronous-copy establish option; the private constructor leaves Option as
 * the only instance callers can pass.
 */
package com.ibm.storage.ess.ni.option;

/**
 * Copy asynchronously (PPRC extended distance).
 */
public class NIPPRCEstablishExtendedDistance extends NIPPRCEstablish
{
    public static final NIPPRCEstablishExtendedDistance Option = new NIPPRCEstablishExtendedDistance();

    private NIPPRCEstablishExtendedDistance()
    {
    }
}
