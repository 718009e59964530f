package com.ibm.storage.ess.ni.application.event;

/**
 * Events were lost.
 */
public interface NIEventLostEvent extends NIEvent
{
	/** Why: 1 when the copy services server went away, 5 when events could not be read or queued. */
	short getReasonCode();
}
