/*
 * Reports a rank's counters along with NIResult's success flag and return code. The counters are
 * bytes and operations read and written, and read and write response times.
 */
package com.ibm.storage.ess.ni.application.results.performance;

import com.ibm.storage.ess.ni.application.results.NIResult;
import com.ibm.storage.ess.ni.identifiers.NIRankID;

/**
 * The performance counters of a rank.
 */
public interface NIRankPerformanceResult extends NIResult
{
	NIRankID getRank();

	long getBytesRead();

	long getBytesWritten();

	long getReadOperations();

	long getWriteOperations();

	long getRankReadResponseTime();

	long getRankWriteResponseTime();
}
