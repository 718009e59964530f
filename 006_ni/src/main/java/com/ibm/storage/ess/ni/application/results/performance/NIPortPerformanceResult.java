package com.ibm.storage.ess.ni.application.results.performance;

import com.ibm.storage.ess.ni.application.results.NIResult;
import com.ibm.storage.ess.ni.identifiers.NIIOPortID;

/**
 * The performance counters of an I/O port.
 */
public interface NIPortPerformanceResult extends NIResult
{
	/**
	 * Only the port is declared here; success and code come from NIResult.
	 */
	NIIOPortID getIOPort();
}
