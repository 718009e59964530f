package com.ibm.storage.ess.ni.application.results;

/**
 * The out-of-sync track counts of volume pairs.
 */
public interface NIQueryOutOfSyncResult extends NIResult
{
	/** One count per queried pair, in the order given. */
	long[] getNumOutOfSyncTracks();
}
