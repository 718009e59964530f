package com.ibm.storage.ess.ni.application.results;

/**
 * The connections available for PPRC paths between two LSSs.
 */
public interface NICandidateConnectionResult extends NIResult
{
	/** The ESCON connections; empty if none. */
	NIESCONCandidateConnection[] getESCONCandidates();

	/** The fibre channel connections; empty if none. */
	NIFCPCandidateConnection[] getFCPCandidates();
}
