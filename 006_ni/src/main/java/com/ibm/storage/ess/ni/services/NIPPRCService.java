/*
 * Declares the PPRC operations a client can ask of the server: creating, suspending and ending
 * relationships on resource pairs, acting on consistency groups, managing logical paths between
 * two LSSs, and querying relationships, paths and available connections. Every method declares the
 * same four exceptions, so a caller must handle an unavailable server, a server error, an
 * unsupported request and an unauthorized request alike. The option arrays belong to families that
 * have static validate checks, which reject conflicting choices within one array.
 */
package com.ibm.storage.ess.ni.services;

import com.ibm.storage.ess.ni.application.results.NICandidateConnectionResult;
import com.ibm.storage.ess.ni.application.results.NICopyResult;
import com.ibm.storage.ess.ni.application.results.NICopyServicesQueryResult;
import com.ibm.storage.ess.ni.application.results.NILogicalPathQueryResult;
import com.ibm.storage.ess.ni.application.results.NIPPRCCandidateConnection;
import com.ibm.storage.ess.ni.application.results.NIQueryOutOfSyncResult;
import com.ibm.storage.ess.ni.application.results.NIResult;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.identifiers.NIHostPortID;
import com.ibm.storage.ess.ni.identifiers.NILSSID;
import com.ibm.storage.ess.ni.identifiers.NIResourceIDPair;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.option.NIPPRCEstablish;
import com.ibm.storage.ess.ni.option.NIPPRCEstablishPath;
import com.ibm.storage.ess.ni.option.NIPPRCRemovePath;
import com.ibm.storage.ess.ni.option.NIPPRCSuspend;
import com.ibm.storage.ess.ni.option.NIPPRCTerminate;

/**
 * PPRC relationships, paths and consistency groups.
 */
public interface NIPPRCService
{
	/**
	 * Applies one options array to a whole batch of pairs; NIPPRCEstablish.validate rejects, for
	 * example, Synchronous together with ExtendedDistance, or Failover together with Failback.
	 */
	NICopyResult[] establish(NIResourceIDPair[] pairs, NIPPRCEstablish[] options)
		throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
				NIUnauthorizedServerException;

	/**
	 * NIPPRCSuspend.validate rejects IssueSource together with IssueTarget.
	 */
	NICopyResult[] suspend(NIResourceIDPair[] pairs, NIPPRCSuspend[] options)
		throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
				NIUnauthorizedServerException;

	/**
	 * NIPPRCTerminate.validate likewise rejects IssueSource together with IssueTarget.
	 */
	NICopyResult[] terminate(NIResourceIDPair[] pairs, NIPPRCTerminate[] options)
		throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
				NIUnauthorizedServerException;

	/**
	 * Unlike the calls above, the two consistency group calls take only pairs and no options.
	 */
	NICopyResult[] freezeConsistencyGroup(NIResourceIDPair[] pairs)
		throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
				NIUnauthorizedServerException;

	NICopyResult[] resetConsistencyGroupLongBusy(NIResourceIDPair[] pairs)
		throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
				NIUnauthorizedServerException;

	/**
	 * Takes the same source and target LSS arguments as the two candidate connection queries
	 * below, plus the connections to use and the path options.
	 */
	NICopyResult establishPath(NILSSID source, NILSSID target, NIPPRCEstablishPath[] options,
			NIPPRCCandidateConnection[] connections)
		throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
				NIUnauthorizedServerException;

	/**
	 * NIPPRCRemovePath.validate rejects FCP with Escon, and ForceIfPairsExist with
	 * DoNotForceIfPairsExist.
	 */
	NICopyResult removePath(NILSSID source, NILSSID target, NIPPRCRemovePath[] options)
		throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
				NIUnauthorizedServerException;

	NICopyServicesQueryResult queryRelationship(NIResourceIDPair[] pairs)
		throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
				NIUnauthorizedServerException;

	/**
	 * Overload for one source and one target volume instead of an array of pairs.
	 */
	NICopyServicesQueryResult queryRelationship(NIVolumeID source, NIVolumeID target)
		throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
				NIUnauthorizedServerException;

	NICopyServicesQueryResult syncQueryRelationship(NIResourceIDPair[] pairs)
		throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
				NIUnauthorizedServerException;

	NIQueryOutOfSyncResult queryCopyOutOfSync(NIResourceIDPair[] pairs)
		throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
				NIUnauthorizedServerException;

	NICandidateConnectionResult queryESCONAvailableForPPRC(NILSSID source, NILSSID target)
		throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
				NIUnauthorizedServerException;

	NICandidateConnectionResult queryFCPAvailableForPPRC(NILSSID source, NILSSID target)
		throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
				NIUnauthorizedServerException;

	NILogicalPathQueryResult queryPPRCPath(NILSSID[] sourceLSS)
		throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
				NIUnauthorizedServerException;

	/**
	 * Overload that selects paths by local host ports instead of by source LSSs.
	 */
	NILogicalPathQueryResult queryPPRCPath(NIHostPortID[] localPorts)
		throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
				NIUnauthorizedServerException;

	/**
	 * Takes no arguments and returns only a general NIResult rather than a copy result.
	 */
	NIResult refreshESCONConnectivity()
		throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
				NIUnauthorizedServerException;
}
