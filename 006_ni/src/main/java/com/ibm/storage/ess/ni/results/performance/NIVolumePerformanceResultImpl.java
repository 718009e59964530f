/*
 * Carries a volume identifier, the number of its extent pool, and 37 cache, transfer and
 * physical-storage counters, each read by its own getter at a fixed index, plus the success flag
 * and return code.
 */
package com.ibm.storage.ess.ni.results.performance;

import com.ibm.storage.ess.ni.application.results.performance.NIVolumePerformanceResult;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.results.NIResultImpl;

/**
 * The performance counters of a volume, and the number of its extent pool.
 */
public class NIVolumePerformanceResultImpl extends NIResultImpl implements NIVolumePerformanceResult
{
	private static final long serialVersionUID = 1L;

	private NIVolumeID volume;
	/**
	 * Held as a separate int outside the counters array, so it shifts no counter index.
	 */
	private int extentPoolNumber;
	private long[] counters;

	/**
	 * @param counters	the 37 counters, in the order of their getters
	 */
	public NIVolumePerformanceResultImpl(NIVolumeID volume, int extentPoolNumber, long[] counters, boolean successful, long code)
	{
		super(successful, code);
		this.volume = volume;
		this.extentPoolNumber = extentPoolNumber;
		// Stored by reference and not checked: a null array makes every counter getter throw
		// NullPointerException, and an array shorter than 37 fails only at the first getter whose
		// index is past its end.
		this.counters = counters;
	}

	public NIVolumeID getVolume()
	{
		return volume;
	}

	public int getExtendPoolNumber()
	{
		return extentPoolNumber;
	}

	/**
	 * Indices 0 to 3 are normal read requests, read hits, write requests and DFW operations, and
	 * indices 4 to 7 are the same four for sequential access; for example getSequentalReadHits
	 * reads index 5.
	 */
	public long getNormalReadRequests()
	{
		return counters[0];
	}

	public long getNormalReadHits()
	{
		return counters[1];
	}

	public long getNormalWriteRequests()
	{
		return counters[2];
	}

	public long getNormalDFWOperations()
	{
		return counters[3];
	}

	public long getSequentialReadRequests()
	{
		return counters[4];
	}

	public long getSequentalReadHits()
	{
		return counters[5];
	}

	public long getSequentialWriteRequests()
	{
		return counters[6];
	}

	public long getSequentialAccessDFWOperations()
	{
		return counters[7];
	}

	public long getDFWHits()
	{
		return counters[8];
	}

	public long getDFWSequentialHits()
	{
		return counters[9];
	}

	public long getCacheFastWriteRequests()
	{
		return counters[10];
	}

	public long getCacheFastWriteHits()
	{
		return counters[11];
	}

	public long getCacheFastWriteReadRequests()
	{
		return counters[12];
	}

	public long getCacheFastWriteReadHits()
	{
		return counters[13];
	}

	public long getBypassCacheRequests()
	{
		return counters[14];
	}

	public long getInhibityCacheLoadingRequests()
	{
		return counters[15];
	}

	public long getRecordCacheMisses()
	{
		return counters[16];
	}

	public long getRecordModeReads()
	{
		return counters[17];
	}

	public long getContaminatingWrites()
	{
		return counters[18];
	}

	public long getDASDCacheTransfers()
	{
		return counters[19];
	}

	public long getSequentialDASDCacheTransfers()
	{
		return counters[20];
	}

	public long getCacheDASDTransfer()
	{
		return counters[21];
	}

	public long getCacheSpaceDelay()
	{
		return counters[22];
	}

	public long getNVSSpaceAllociations()
	{
		return counters[23];
	}

	public long getNVSSpaceDelayingDFW()
	{
		return counters[24];
	}

	public long getQuickWritePromotes()
	{
		return counters[25];
	}

	public long getIrregularTrackAccesses()
	{
		return counters[26];
	}

	public long getIrregularTrackHits()
	{
		return counters[27];
	}

	public long getLowerInterfaceActivity()
	{
		return counters[28];
	}

	public long getSideFileTracksReads()
	{
		return counters[29];
	}

	public long getPPRCTracks()
	{
		return counters[30];
	}

	/**
	 * Indices 31 to 36 are the physical storage counts, with the read value before the write value
	 * in each pair.
	 */
	public long getPhysicalStorageReadOperations()
	{
		return counters[31];
	}

	public long getPhysicalStorageWriteOperations()
	{
		return counters[32];
	}

	public long getPhysicalStorageBytesRead()
	{
		return counters[33];
	}

	public long getPhysicalStorageBytesWritten()
	{
		return counters[34];
	}

	public long getPhysicalStorageReadTime()
	{
		return counters[35];
	}

	/**
	 * Index 36 is the last one read, so the array must hold at least 37 values for every getter to
	 * work.
	 */
	public long getPhysicalStorageWriteTime()
	{
		return counters[36];
	}
}
