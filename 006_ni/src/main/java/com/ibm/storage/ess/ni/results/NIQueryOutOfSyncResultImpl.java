/*
 * Wraps the out-of-sync track counts of the volume pairs with the success flag and return code of
 * the request.
 */
package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.NIQueryOutOfSyncResult;

/**
 * The out-of-sync track counts of volume pairs, one per pair.
 */
public class NIQueryOutOfSyncResultImpl extends NIResultImpl implements NIQueryOutOfSyncResult
{
	private static final long serialVersionUID = 1L;

	private long[] tracks;

	public NIQueryOutOfSyncResultImpl(long[] tracks, boolean successful, long code)
	{
		super(successful, code);
		// Null becomes an empty array; any other array is kept as given, not copied.
		this.tracks = tracks == null ? new long[0] : tracks;
	}

	public long[] getNumOutOfSyncTracks()
	{
		return tracks;
	}
}
