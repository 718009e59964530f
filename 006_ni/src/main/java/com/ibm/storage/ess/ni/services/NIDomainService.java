package com.ibm.storage.ess.ni.services;

import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIStorageFacilityID;

/**
 * The storage units a network interface server knows.
 */
public interface NIDomainService
{
	/** The IDs of all storage units of the server. */
	NIConfigQueryResult getAllESS()
		throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
				NIUnauthorizedServerException;

	/** All storage units of the server. */
	NIConfigQueryResult getESSs()
		throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
				NIUnauthorizedServerException;

	/** The storage units with the given IDs. */
	NIConfigQueryResult getESSs(NIESSID[] essIDs)
		throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
				NIUnauthorizedServerException;

	/** The storage units of a storage facility. */
	NIConfigQueryResult getESSs(NIStorageFacilityID facility)
		throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
				NIUnauthorizedServerException;
}
