/*
 * Carries a rank identifier and six counters, each read at a fixed index, with byte and operation
 * counts first and response times last, plus the success flag and return code.
 */
package com.ibm.storage.ess.ni.results.performance;

import com.ibm.storage.ess.ni.application.results.performance.NIRankPerformanceResult;
import com.ibm.storage.ess.ni.identifiers.NIRankID;
import com.ibm.storage.ess.ni.results.NIResultImpl;

/**
 * The performance counters of a rank.
 */
public class NIRankPerformanceResultImpl extends NIResultImpl implements NIRankPerformanceResult
{
	private static final long serialVersionUID = 1L;

	private NIRankID rank;
	private long[] counters;

	/**
	 * @param counters	the 6 counters, in the order of their getters
	 */
	public NIRankPerformanceResultImpl(NIRankID rank, long[] counters, boolean successful, long code)
	{
		super(successful, code);
		this.rank = rank;
		// Kept by reference with no length check; the getters need at least six values, so with 5
		// values getRankWriteResponseTime reads index 5 and throws ArrayIndexOutOfBoundsException.
		this.counters = counters;
	}

	public NIRankID getRank()
	{
		return rank;
	}

	public long getBytesRead()
	{
		return counters[0];
	}

	public long getBytesWritten()
	{
		return counters[1];
	}

	public long getReadOperations()
	{
		return counters[2];
	}

	public long getWriteOperations()
	{
		return counters[3];
	}

	public long getRankReadResponseTime()
	{
		return counters[4];
	}

	public long getRankWriteResponseTime()
	{
		return counters[5];
	}
}
