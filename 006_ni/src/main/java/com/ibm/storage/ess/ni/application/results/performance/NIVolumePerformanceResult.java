/*
 * Reports one volume's counters along with NIResult's success flag and return code. The getters
 * fall into groups. These are cache requests and hits for normal, sequential, cache fast write and
 * DFW access, then cache bypass, inhibit and miss counts. Next come transfers between disk and
 * cache, NVS space use and delays, and track and PPRC activity. Last are physical storage
 * operations, bytes and times.
 */
package com.ibm.storage.ess.ni.application.results.performance;

import com.ibm.storage.ess.ni.application.results.NIResult;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;

/**
 * The performance counters of a volume.
 */
public interface NIVolumePerformanceResult extends NIResult
{
	NIVolumeID getVolume();

	/**
	 * The number of the extent pool that holds the volume, given as a plain int rather than an
	 * NIExtentPoolID.
	 */
	int getExtendPoolNumber();

	long getNormalReadRequests();

	long getNormalReadHits();

	long getNormalWriteRequests();

	long getNormalDFWOperations();

	long getSequentialReadRequests();

	long getSequentalReadHits();

	long getSequentialWriteRequests();

	long getSequentialAccessDFWOperations();

	long getDFWHits();

	long getDFWSequentialHits();

	long getCacheFastWriteRequests();

	long getCacheFastWriteHits();

	long getCacheFastWriteReadRequests();

	long getCacheFastWriteReadHits();

	long getBypassCacheRequests();

	long getInhibityCacheLoadingRequests();

	long getRecordCacheMisses();

	long getRecordModeReads();

	long getContaminatingWrites();

	long getDASDCacheTransfers();

	long getSequentialDASDCacheTransfers();

	long getCacheDASDTransfer();

	long getCacheSpaceDelay();

	long getNVSSpaceAllociations();

	long getNVSSpaceDelayingDFW();

	long getQuickWritePromotes();

	long getIrregularTrackAccesses();

	long getIrregularTrackHits();

	long getLowerInterfaceActivity();

	long getSideFileTracksReads();

	long getPPRCTracks();

	long getPhysicalStorageReadOperations();

	long getPhysicalStorageWriteOperations();

	long getPhysicalStorageBytesRead();

	long getPhysicalStorageBytesWritten();

	long getPhysicalStorageReadTime();

	long getPhysicalStorageWriteTime();
}
