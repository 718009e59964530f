/*
 * Reports the state of a FlashCopy relationship as an NIAttribute. It gives flags for persistence,
 * change recording, background copy, write inhibits and reversibility, plus an out-of-sync track
 * count and the creation and sync times.
 */
package com.ibm.storage.ess.ni.application.results;

import java.util.Date;

/**
 * The state of a FlashCopy relationship.
 */
public interface NIFlashCopyAttribute extends NIAttribute
{
	boolean isPersistent();

	boolean isChangeRecordingEnabled();

	boolean wasEstablishedWithBackGroundCopy();

	boolean isBackGroundCopyActive();

	boolean isTargetWriteInhibited();

	boolean isSrcWriteInhibited();

	boolean isRevertible();

	int getNumOutOfSyncTracks();

	Date whenCreated();

	Date whenSynced();
}
