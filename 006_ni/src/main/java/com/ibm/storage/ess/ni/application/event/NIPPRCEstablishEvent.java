package com.ibm.storage.ess.ni.application.event;

/**
 * A PPRC relationship was established.
 */
public interface NIPPRCEstablishEvent extends NIPPRCEvent
{
}
