package com.ibm.storage.ess.ni.results;

import java.util.Date;

import com.ibm.storage.ess.ni.application.results.NIPPRCAttribute;

/**
 * The state of a PPRC relationship, as the copy services server reports it for the primary
 * and the secondary volume.
 */
public class NIPPRCAttributeImpl extends NIAttributeImpl implements NIPPRCAttribute
{
	private static final long serialVersionUID = 1L;

	private boolean extendedDistance;
	private boolean synchronous;
	private boolean fullDuplex;
	private boolean copyPending;
	private boolean secondaryFullDuplex;
	private boolean secondaryCopyPending;
	private boolean suspended;
	private boolean secondarySuspended;
	private boolean readFromSecondary;
	/**
	 * The cascade values are stored unchecked; nothing here limits them to 0, 1 or 2.
	 */
	private int sourceCascade;
	private int targetCascade;
	private boolean volumeConfigured;
	/**
	 * suspendReason and firstPassState are raw codes from the server, kept without mapping.
	 */
	private int suspendReason;
	private Date whenSuspended;
	private boolean eligibleForAutoUnsuspend;
	private boolean primedForResync;
	private int firstPassState;
	private int outOfSyncTracks;

	/**
	 * @param sourceCascade		1 when the primary is cascaded, 0 when not, 2 when unknown
	 * @param targetCascade		the same for the secondary
	 * @param whenSuspended		when the pair was last in sync
	 * @param outOfSyncTracks	the tracks not yet copied to the secondary
	 */
	public NIPPRCAttributeImpl(boolean extendedDistance, boolean synchronous, boolean fullDuplex,
			boolean copyPending, boolean secondaryFullDuplex, boolean secondaryCopyPending,
			boolean suspended, boolean secondarySuspended, boolean readFromSecondary,
			int sourceCascade, int targetCascade, boolean volumeConfigured, int suspendReason,
			Date whenSuspended, boolean eligibleForAutoUnsuspend, boolean primedForResync,
			int firstPassState, int outOfSyncTracks)
	{
		this.extendedDistance = extendedDistance;
		this.synchronous = synchronous;
		this.fullDuplex = fullDuplex;
		this.copyPending = copyPending;
		this.secondaryFullDuplex = secondaryFullDuplex;
		this.secondaryCopyPending = secondaryCopyPending;
		this.suspended = suspended;
		this.secondarySuspended = secondarySuspended;
		this.readFromSecondary = readFromSecondary;
		this.sourceCascade = sourceCascade;
		this.targetCascade = targetCascade;
		this.volumeConfigured = volumeConfigured;
		this.suspendReason = suspendReason;
		// Stored as given, not copied; whenSuspended() returns this same Date.
		this.whenSuspended = whenSuspended;
		this.eligibleForAutoUnsuspend = eligibleForAutoUnsuspend;
		this.primedForResync = primedForResync;
		this.firstPassState = firstPassState;
		this.outOfSyncTracks = outOfSyncTracks;
	}

	/**
	 * The state as the primary reports it (1 copy pending, 2 full duplex, 4 suspended), else as
	 * the secondary reports it (8, 16, 32), else 0.
	 */
	public int getRelationshipState()
	{
		// Checks run in a fixed order and the first true flag wins, so primary flags hide
		// secondary ones. Suspended and fullDuplex both true give 4, and secondarySuspended with
		// copyPending gives 1.
		if (suspended)
			return 4;
		if (fullDuplex)
			return 2;
		if (copyPending)
			return 1;
		if (secondarySuspended)
			return 32;
		if (secondaryFullDuplex)
			return 16;
		if (secondaryCopyPending)
			return 8;
		// None of the six flags is set.
		return 0;
	}

	public boolean isExtendedDistance()
	{
		return extendedDistance;
	}

	public boolean isSynchronous()
	{
		return synchronous;
	}

	public boolean isFullDuplex()
	{
		return fullDuplex;
	}

	public boolean isCopyPending()
	{
		return copyPending;
	}

	public boolean isSuspended()
	{
		return suspended;
	}

	public boolean isSecondaryFullDuplex()
	{
		return secondaryFullDuplex;
	}

	public boolean isSecondaryCopyPending()
	{
		return secondaryCopyPending;
	}

	public boolean isSecondarySuspended()
	{
		return secondarySuspended;
	}

	public boolean isReadFromSecondary()
	{
		return readFromSecondary;
	}

	public int getSourceCascade()
	{
		return sourceCascade;
	}

	public int getTargetCascade()
	{
		return targetCascade;
	}

	public boolean isVolumeConfigured()
	{
		return volumeConfigured;
	}

	public boolean isEligibleForAutoUnsuspend()
	{
		return eligibleForAutoUnsuspend;
	}

	public boolean isPrimedForResync()
	{
		return primedForResync;
	}

	public int getFirstPassState()
	{
		return firstPassState;
	}

	public int getSuspendReason()
	{
		return suspendReason;
	}

	public int getOutofSyncTracks()
	{
		return outOfSyncTracks;
	}

	public Date whenSuspended()
	{
		return whenSuspended;
	}
}
