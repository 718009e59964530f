package com.ibm.storage.ess.ni.application.results;

import com.ibm.storage.ess.ni.identifiers.NIHostPortID;

/**
 * A connection that a PPRC path can use.
 */
public interface NIPPRCCandidateConnection
{
	/** The port on the source storage unit. */
	NIHostPortID getSourcePort();
}
