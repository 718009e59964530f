package com.ibm.storage.ess.ni.application.results;

import com.ibm.storage.ess.ni.identifiers.NIResourceIDPair;

/**
 * A copy relationship between two volumes.
 */
public interface NIRelationship
{
	/** The source and target volumes. */
	NIResourceIDPair getResourcePair();

	/** The state of the relationship. */
	NIAttribute getAttributes();
}
