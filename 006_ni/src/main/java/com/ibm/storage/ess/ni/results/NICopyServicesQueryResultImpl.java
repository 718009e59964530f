package com.ibm.storage.ess.ni.results;

import java.util.Arrays;
import java.util.Vector;

import com.ibm.storage.ess.ni.application.results.NICopyServicesQueryResult;
import com.ibm.storage.ess.ni.application.results.NIRelationship;

/**
 * The copy relationships a query found.
 */
public class NICopyServicesQueryResultImpl extends NIResultImpl implements NICopyServicesQueryResult
{
	private static final long serialVersionUID = 1L;

	private Vector relationships;

	/**
	 * @param relationships	the relationships found; null is taken as none
	 */
	public NICopyServicesQueryResultImpl(NIRelationship[] relationships, boolean successful, long code)
	{
		super(successful, code);
		// The elements go into a new Vector, so later changes to the array do not show here. Null
		// gives an empty Vector.
		this.relationships = relationships == null ? new Vector() : new Vector(Arrays.asList(relationships));
	}

	/**
	 * Returns the held Vector itself, so changes made by the caller show here.
	 */
	public Vector getRelationshipList()
	{
		return relationships;
	}
}
