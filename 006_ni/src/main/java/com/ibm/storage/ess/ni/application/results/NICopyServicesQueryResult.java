package com.ibm.storage.ess.ni.application.results;

import java.util.Vector;

/**
 * The copy relationships found by a query.
 */
public interface NICopyServicesQueryResult extends NIResult
{
	/** The relationships found. */
	Vector getRelationshipList();
}
