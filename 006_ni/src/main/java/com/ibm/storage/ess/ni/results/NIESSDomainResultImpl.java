package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.NIESSDomainResult;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

/**
 * The storage units of the domain, as domain elements.
 */
public class NIESSDomainResultImpl extends NIResultImpl implements NIESSDomainResult
{
	private static final long serialVersionUID = 1L;

	private List elements;

	/**
	 * @param elements	the NIESSDomainElements found; null is taken as none
	 */
	public NIESSDomainResultImpl(Object[] elements, boolean successful, long code)
	{
		super(successful, code);
		// Copied into a new Vector; null gives an empty list, so the getter never returns null.
		this.elements = elements == null ? new Vector() : new Vector(Arrays.asList(elements));
	}

	/**
	 * Returns the held list itself, so changes made by the caller show in this result.
	 */
	public List getResourceList()
	{
		return elements;
	}
}
