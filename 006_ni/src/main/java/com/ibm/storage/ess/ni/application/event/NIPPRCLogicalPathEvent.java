package com.ibm.storage.ess.ni.application.event;

/**
 * The logical PPRC paths changed.
 */
public interface NIPPRCLogicalPathEvent extends NIPPRCPathEvent
{
}
