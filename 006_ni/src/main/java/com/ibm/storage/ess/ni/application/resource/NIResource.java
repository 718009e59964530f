package com.ibm.storage.ess.ni.application.resource;

import java.io.Serializable;

import com.ibm.storage.ess.ni.identifiers.NIResourceID;

/**
 * A resource of a storage unit, as the network interface describes it. Resources cross the connection between client and server.
 */
public interface NIResource extends Serializable
{
	/** The ID of the resource; null for a resource that is yet to be created. */
	NIResourceID getID();
}
