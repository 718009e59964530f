package com.ibm.storage.ess.ni.application.results;

import com.ibm.storage.ess.ni.identifiers.NIHostPortID;

/**
 * A fibre channel connection that a PPRC path can use.
 */
public interface NIFCPCandidateConnection extends NIPPRCCandidateConnection
{
	/** The port on the target storage unit. */
	NIHostPortID getAttachedPort();
}
