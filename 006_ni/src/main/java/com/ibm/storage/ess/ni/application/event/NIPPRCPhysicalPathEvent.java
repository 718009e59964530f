package com.ibm.storage.ess.ni.application.event;

/**
 * The physical PPRC paths changed.
 */
public interface NIPPRCPhysicalPathEvent extends NIPPRCPathEvent
{
}
