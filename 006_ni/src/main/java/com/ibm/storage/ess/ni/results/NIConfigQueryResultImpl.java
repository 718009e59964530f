package com.ibm.storage.ess.ni.results;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;

/**
 * The resources, or resource IDs, a configuration query found.
 */
public class NIConfigQueryResultImpl extends NIResultImpl implements NIConfigQueryResult
{
	private static final long serialVersionUID = 1L;

	private List resources;

	/**
	 * The list is a Vector: callers may take it as one.
	 *
	 * @param resources	the resources found; null is taken as none
	 */
	public NIConfigQueryResultImpl(Object[] resources, boolean successful, long code)
	{
		super(successful, code);
		// Copies the elements into a new Vector, so later changes to the array do not show here.
		// Null gives an empty list.
		this.resources = resources == null ? new Vector() : new Vector(Arrays.asList(resources));
	}

	public List getResourceList()
	{
		return resources;
	}
}
