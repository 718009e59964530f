package com.ibm.storage.ess.ni.application.results;

import com.ibm.storage.ess.ni.identifiers.NIESCONPortID;

/**
 * An ESCON link straight to the target storage unit.
 */
public interface NIESCONDirectCandidateConnection extends NIESCONCandidateConnection
{
	/** The port on the target storage unit. */
	NIESCONPortID getAttachedPort();
}
