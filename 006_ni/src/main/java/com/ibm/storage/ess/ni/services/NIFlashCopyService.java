/*
 * Declares the FlashCopy commands a server accepts. Relationships can be established and withdrawn
 * either directly or through a conduit LSS over a PPRC link. The interface also covers a
 * consistency-group reset and queries for relationships, out-of-sync tracks and the target
 * indicator. Changes take arrays of source–target pairs and return NICopyResult arrays, while
 * queries return query results. Every method may fail as unavailable, server, unsupported or
 * unauthorized.
 */
package com.ibm.storage.ess.ni.services;

import com.ibm.storage.ess.ni.application.results.NICopyResult;
import com.ibm.storage.ess.ni.application.results.NICopyServicesQueryResult;
import com.ibm.storage.ess.ni.application.results.NIQueryOutOfSyncResult;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.identifiers.NILSSID;
import com.ibm.storage.ess.ni.identifiers.NIResourceIDPair;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.option.NIFlashCopyEstablish;
import com.ibm.storage.ess.ni.option.NIFlashCopyWithdraw;

/**
 * FlashCopy relationships.
 */
public interface NIFlashCopyService
{
	/** Establishes one relationship per pair. */
	NICopyResult[] establish(NIResourceIDPair[] pairs, NIFlashCopyEstablish[] options)
		throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
				NIUnauthorizedServerException;

	/** Establishes the relationships on the remote storage unit reached through a PPRC path of the conduit LSS. */
	NICopyResult[] establishOverPPRCLink(NILSSID conduitLSS, NIResourceIDPair[] pairs,
			NIFlashCopyEstablish[] options)
		throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
				NIUnauthorizedServerException;

	/**
	 * Withdraw takes the same pairs as establish but has its own option type, NIFlashCopyWithdraw,
	 * so establish options cannot be passed here.
	 */
	NICopyResult[] withdraw(NIResourceIDPair[] pairs, NIFlashCopyWithdraw[] options)
		throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
				NIUnauthorizedServerException;

	/**
	 * Conduit form of withdraw, the counterpart of establishOverPPRCLink.
	 */
	NICopyResult[] withdrawOverPPRCLink(NILSSID conduitLSS, NIResourceIDPair[] pairs,
			NIFlashCopyWithdraw[] options)
		throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
				NIUnauthorizedServerException;

	/**
	 * Takes LSSs instead of pairs, yet returns the same NICopyResult array type as the pair
	 * commands.
	 */
	NICopyResult[] resetConsistencyGroupLongBusy(NILSSID[] lss)
		throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
				NIUnauthorizedServerException;

	/**
	 * Query by explicit pairs; the overloads below query by one volume or by a source and target.
	 */
	NICopyServicesQueryResult queryRelationship(NIResourceIDPair[] pairs)
		throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
				NIUnauthorizedServerException;

	/** The relationships a volume is in. */
	NICopyServicesQueryResult queryRelationship(NIVolumeID volume)
		throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
				NIUnauthorizedServerException;

	/** The relationships of the volumes from source to target. */
	NICopyServicesQueryResult queryRelationship(NIVolumeID source, NIVolumeID target)
		throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
				NIUnauthorizedServerException;

	/** Reads the relationships from the storage unit rather than from the cache. */
	NICopyServicesQueryResult syncQueryRelationship(NIVolumeID[] volumes)
		throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
				NIUnauthorizedServerException;

	/**
	 * Out-of-sync data has a result type of its own rather than NICopyServicesQueryResult.
	 */
	NIQueryOutOfSyncResult queryOutOfSync(NIResourceIDPair[] pairs)
		throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
				NIUnauthorizedServerException;

	/**
	 * Returns a plain boolean, so a failure can surface only as one of the declared exceptions.
	 */
	boolean isTargetIndicatorSet(NIVolumeID volume)
		throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
				NIUnauthorizedServerException;
}
