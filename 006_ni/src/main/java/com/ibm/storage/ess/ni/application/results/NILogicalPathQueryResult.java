package com.ibm.storage.ess.ni.application.results;

import java.util.Vector;

/**
 * The logical PPRC paths found by a query.
 */
public interface NILogicalPathQueryResult extends NIResult
{
	/** The paths found. */
	Vector getLogicalPPRCPaths();
}
