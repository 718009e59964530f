package com.ibm.storage.ess.ni.services;

import com.ibm.storage.ess.ni.application.results.NIESSDomainResult;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;

/**
 * The storage units reachable before any configuration.
 */
public interface NIInitialConfigurationService
{
	/** The storage units of the domain. */
	NIESSDomainResult getESSs()
		throws NIServerException, NIUnsupportedException;
}
