package com.ibm.storage.ess.ni.results;

import java.util.Arrays;
import java.util.Vector;

import com.ibm.storage.ess.ni.application.results.NILogicalPPRCPath;
import com.ibm.storage.ess.ni.application.results.NILogicalPathQueryResult;

/**
 * The logical PPRC paths a query found.
 */
public class NILogicalPathQueryResultImpl extends NIResultImpl implements NILogicalPathQueryResult
{
	private static final long serialVersionUID = 1L;

	private Vector paths;

	/**
	 * @param paths	the paths found; null is taken as none
	 */
	public NILogicalPathQueryResultImpl(NILogicalPPRCPath[] paths, boolean successful, long code)
	{
		super(successful, code);
		// Copies the array into a new Vector, so later changes to the array do not show here; null
		// gives an empty Vector.
		this.paths = paths == null ? new Vector() : new Vector(Arrays.asList(paths));
	}

	public Vector getLogicalPPRCPaths()
	{
		// Returns the stored Vector itself, so changes a caller makes to it alter this result.
		return paths;
	}
}
