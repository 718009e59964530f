package com.ibm.storage.ess.ni.application.event;

/**
 * A PPRC relationship was terminated.
 */
public interface NIPPRCTerminateEvent extends NIPPRCEvent
{
}
