/*
 * Holds only the I/O port identifier next to the success flag and return code; unlike the other
 * performance results, it keeps no counters.
 */
package com.ibm.storage.ess.ni.results.performance;

import com.ibm.storage.ess.ni.application.results.performance.NIPortPerformanceResult;
import com.ibm.storage.ess.ni.identifiers.NIIOPortID;
import com.ibm.storage.ess.ni.results.NIResultImpl;

/**
 * The performance result of an I/O port.
 */
public class NIPortPerformanceResultImpl extends NIResultImpl implements NIPortPerformanceResult
{
	private static final long serialVersionUID = 1L;

	private NIIOPortID ioPort;

	public NIPortPerformanceResultImpl(NIIOPortID ioPort, boolean successful, long code)
	{
		super(successful, code);
		// Stored as given; null is accepted.
		this.ioPort = ioPort;
	}

	public NIIOPortID getIOPort()
	{
		return ioPort;
	}
}
