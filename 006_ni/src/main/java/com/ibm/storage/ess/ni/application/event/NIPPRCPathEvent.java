package com.ibm.storage.ess.ni.application.event;

/**
 * The PPRC paths changed.
 */
public interface NIPPRCPathEvent extends NIEvent
{
}
