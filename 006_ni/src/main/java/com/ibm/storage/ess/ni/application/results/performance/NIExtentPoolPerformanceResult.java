/*
 * Reports an extent pool's space counters along with the success flag and return code from
 * NIResult. The counters cover real capacity and extent counts, allocated and converted extents,
 * virtual capacity and conversions, and dynamic relocation source and target counts.
 */
package com.ibm.storage.ess.ni.application.results.performance;

import com.ibm.storage.ess.ni.application.results.NIResult;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;

/**
 * The space counters of an extent pool.
 */
public interface NIExtentPoolPerformanceResult extends NIResult
{
	NIExtentPoolID getExtentPool();

	long getRealExtentPoolCapacity();

	long getRealExtentCount();

	long getRealAllocatedExtentCount();

	long getRealExtentCoversionCount();

	long getVirtualExtentCapacity();

	long getVirtualExtentConversionCount();

	long getDynamicRelocationSourceCount();

	long getDynamicRelocationTargetCount();
}
