/*
 * Result of a consistency group query, holding the success flag and code through NIResultImpl and
 * the attribute found alongside them.
 */
package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.NIConsistencyGroupAttribute;
import com.ibm.storage.ess.ni.application.results.NIConsistencyGroupAttributeResult;

/**
 * The consistency group setting a query found.
 */
public class NIConsistencyGroupAttributeResultImpl extends NIResultImpl implements NIConsistencyGroupAttributeResult
{
	private static final long serialVersionUID = 1L;

	/**
	 * Kept exactly as passed, null included; getConsistencyGroupAttribute hands back the same
	 * object rather than a copy.
	 */
	private NIConsistencyGroupAttribute attribute;

	public NIConsistencyGroupAttributeResultImpl(NIConsistencyGroupAttribute attribute, boolean successful, long code)
	{
		super(successful, code);
		this.attribute = attribute;
	}

	public NIConsistencyGroupAttribute getConsistencyGroupAttribute()
	{
		return attribute;
	}
}
