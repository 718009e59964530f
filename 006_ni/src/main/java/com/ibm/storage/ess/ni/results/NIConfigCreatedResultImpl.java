package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.NIConfigCreatedResult;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;

/**
 * The outcome of a configuration create; the resource ID is the one the new resource got.
 */
public class NIConfigCreatedResultImpl extends NIConfigResultImpl implements NIConfigCreatedResult
{
	private static final long serialVersionUID = 1L;

	/**
	 * Adds nothing to NIConfigResultImpl; the type alone marks the result as a create.
	 */
	public NIConfigCreatedResultImpl(NIResourceID resourceID, boolean successful, long code)
	{
		super(resourceID, successful, code);
	}
}
