/*
 * Holds the flags, dates and counts of one FlashCopy relationship exactly as a caller supplies
 * them, and returns each through its own getter with no checks and no derived values. The
 * constructor is the only writer, so an instance never changes after it is built, apart from the
 * two Date objects, which are kept by reference.
 */
package com.ibm.storage.ess.ni.results;

import java.util.Date;

import com.ibm.storage.ess.ni.application.results.NIFlashCopyAttribute;

/**
 * The state of a FlashCopy relationship, as the copy services server reports it.
 */
public class NIFlashCopyAttributeImpl extends NIAttributeImpl implements NIFlashCopyAttribute
{
	private static final long serialVersionUID = 1L;

	/**
	 * Each flag is set only in the constructor and read by one getter, and no flag constrains
	 * another, so backgroundCopyActive may be true while backgroundCopy is false.
	 */
	private boolean persistent;
	private boolean changeRecording;
	private boolean backgroundCopy;
	private boolean backgroundCopyActive;
	private boolean targetWriteInhibited;
	private Date created;
	private Date synced;
	private boolean fullVolume;
	private boolean revertible;
	private boolean sourceWriteInhibited;
	private int sequenceNumber;
	private int outOfSyncTracks;

	/**
	 * @param fullVolume		true when the relationship covers the whole volume
	 * @param sequenceNumber	the FlashCopy sequence number
	 * @param outOfSyncTracks	the tracks not yet copied to the target
	 */
	public NIFlashCopyAttributeImpl(boolean persistent, boolean changeRecording, boolean backgroundCopy,
			boolean backgroundCopyActive, boolean targetWriteInhibited, Date created, Date synced,
			boolean fullVolume, boolean revertible, boolean sourceWriteInhibited, int sequenceNumber,
			int outOfSyncTracks)
	{
		// No argument is checked, and null dates are stored as null; the implicit super() call
		// runs the no-argument constructor of NIAttributeImpl first.
		this.persistent = persistent;
		this.changeRecording = changeRecording;
		this.backgroundCopy = backgroundCopy;
		this.backgroundCopyActive = backgroundCopyActive;
		this.targetWriteInhibited = targetWriteInhibited;
		this.created = created;
		this.synced = synced;
		this.fullVolume = fullVolume;
		this.revertible = revertible;
		this.sourceWriteInhibited = sourceWriteInhibited;
		this.sequenceNumber = sequenceNumber;
		this.outOfSyncTracks = outOfSyncTracks;
	}

	public boolean isPersistent()
	{
		return persistent;
	}

	public boolean isChangeRecordingEnabled()
	{
		return changeRecording;
	}

	public boolean wasEstablishedWithBackGroundCopy()
	{
		return backgroundCopy;
	}

	public boolean isBackGroundCopyActive()
	{
		return backgroundCopyActive;
	}

	public boolean isTargetWriteInhibited()
	{
		return targetWriteInhibited;
	}

	public boolean isSrcWriteInhibited()
	{
		return sourceWriteInhibited;
	}

	public boolean isRevertible()
	{
		return revertible;
	}

	public int getNumOutOfSyncTracks()
	{
		return outOfSyncTracks;
	}

	/**
	 * Returns the very Date the constructor received, not a copy, so a change made through it is
	 * seen by every later caller.
	 */
	public Date whenCreated()
	{
		return created;
	}

	public Date whenSynced()
	{
		return synced;
	}

	public boolean isFullVolume()
	{
		return fullVolume;
	}

	public int getSequenceNumber()
	{
		return sequenceNumber;
	}
}
