package com.ibm.storage.ess.ni.application.event;

import com.ibm.storage.ess.ni.application.results.NIRelationship;

/**
 * A FlashCopy relationship changed.
 */
public interface NIFlashCopyEvent extends NIEvent
{
	/** The relationship, as it is now; null when the event names none. */
	NIRelationship getRelationship();
}
