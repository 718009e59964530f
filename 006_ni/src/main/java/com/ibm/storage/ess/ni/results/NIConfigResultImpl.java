/*
 * Result of a configuration change that pairs the success flag and code, kept by NIResultImpl,
 * with the ID of the resource changed.
 */
package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.NIConfigResult;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;

/**
 * The outcome of a configuration change on one resource.
 */
public class NIConfigResultImpl extends NIResultImpl implements NIConfigResult
{
	private static final long serialVersionUID = 1L;

	/**
	 * May be null: the constructor stores whatever it is given, and getResourceID returns that
	 * same reference.
	 */
	private NIResourceID resourceID;

	public NIConfigResultImpl(NIResourceID resourceID, boolean successful, long code)
	{
		super(successful, code);
		this.resourceID = resourceID;
	}

	public NIResourceID getResourceID()
	{
		return resourceID;
	}
}
