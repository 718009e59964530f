/*
 * Declares queries for performance counters, each returning an array of per-resource results. Only
 * server errors and unsupported requests are declared, not the unavailable and unauthorized
 * exceptions that the PPRC service declares.
 */
package com.ibm.storage.ess.ni.services;

import com.ibm.storage.ess.ni.application.results.performance.NIExtentPoolPerformanceResult;
import com.ibm.storage.ess.ni.application.results.performance.NIPortPerformanceResult;
import com.ibm.storage.ess.ni.application.results.performance.NIRankPerformanceResult;
import com.ibm.storage.ess.ni.application.results.performance.NIVolumePerformanceResult;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NILSSID;

/**
 * Performance counters of the storage units.
 */
public interface NIPerformanceService
{
	NIExtentPoolPerformanceResult[] queryExtentPoolPerformance(NIESSID ess)
		throws NIServerException, NIUnsupportedException;

	NIPortPerformanceResult[] queryIOPortPerformance(NIESSID ess)
		throws NIServerException, NIUnsupportedException;

	NIRankPerformanceResult[] queryRankPerformance(NIESSID ess)
		throws NIServerException, NIUnsupportedException;

	/**
	 * The only query scoped to one LSS; the other three take a whole storage unit.
	 */
	NIVolumePerformanceResult[] queryLogicalVolumePerformance(NILSSID lss)
		throws NIServerException, NIUnsupportedException;
}
