/*
 * Carries an extent pool identifier, eight counters in one array, and the success flag and return
 * code, which NIResultImpl keeps with the code cut to an int.
 */
package com.ibm.storage.ess.ni.results.performance;

import com.ibm.storage.ess.ni.application.results.performance.NIExtentPoolPerformanceResult;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.results.NIResultImpl;

/**
 * The performance counters of an extent pool.
 */
public class NIExtentPoolPerformanceResultImpl extends NIResultImpl implements NIExtentPoolPerformanceResult
{
	private static final long serialVersionUID = 1L;

	private NIExtentPoolID extentPool;
	private long[] counters;

	/**
	 * @param counters	the 8 counters, in the order of their getters
	 */
	public NIExtentPoolPerformanceResultImpl(NIExtentPoolID extentPool, long[] counters, boolean successful, long code)
	{
		super(successful, code);
		this.extentPool = extentPool;
		// The array is kept by reference and not checked, so a null or short array fails only when
		// a getter reads past it: with 5 values, getVirtualExtentConversionCount reads index 5 and
		// throws ArrayIndexOutOfBoundsException.
		this.counters = counters;
	}

	public NIExtentPoolID getExtentPool()
	{
		return extentPool;
	}

	public long getRealExtentPoolCapacity()
	{
		return counters[0];
	}

	public long getRealExtentCount()
	{
		return counters[1];
	}

	public long getRealAllocatedExtentCount()
	{
		return counters[2];
	}

	public long getRealExtentCoversionCount()
	{
		return counters[3];
	}

	public long getVirtualExtentCapacity()
	{
		return counters[4];
	}

	public long getVirtualExtentConversionCount()
	{
		return counters[5];
	}

	public long getDynamicRelocationSourceCount()
	{
		return counters[6];
	}

	public long getDynamicRelocationTargetCount()
	{
		// Index 7 is the highest one read, so every getter works only when the array holds at
		// least 8 values.
		return counters[7];
	}
}
