package com.ibm.storage.ess.ni.application.results;

import java.util.Date;

/**
 * The state of a PPRC relationship.
 */
public interface NIPPRCAttribute extends NIAttribute
{
	/** 1 copy pending, 2 full duplex, 4 suspended, as the primary sees the pair; 8, 16, 32 the same as the secondary sees it; 0 none of these. */
	int getRelationshipState();

	/**
	 * Whether the pair is synchronous is reported apart from the state bits of
	 * getRelationshipState.
	 */
	boolean isSynchronous();

	boolean isFullDuplex();

	boolean isCopyPending();

	boolean isSuspended();

	boolean isSecondaryFullDuplex();

	boolean isSecondaryCopyPending();

	boolean isSecondarySuspended();

	boolean isEligibleForAutoUnsuspend();

	int getSuspendReason();

	int getOutofSyncTracks();

	Date whenSuspended();
}
