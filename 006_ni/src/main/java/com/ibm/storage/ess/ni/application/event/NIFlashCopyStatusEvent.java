package com.ibm.storage.ess.ni.application.event;

import com.ibm.storage.ess.ni.application.results.NIRelationship;

/**
 * The state of a FlashCopy relationship changed.
 */
public interface NIFlashCopyStatusEvent extends NIFlashCopyEvent
{
	/** The relationship, as it was before. */
	NIRelationship getOldRelationship();
}
