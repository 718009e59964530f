/*
 * Describes a host adapter card by its ID, interface IDs and location, all set once in the
 * constructor. Unlike NIDeviceAdapterFRU, it has no adapter pair number.
 */
package com.ibm.storage.ess.ni.application.resource;

import com.ibm.storage.ess.ni.identifiers.NIResourceID;

/**
 * A host adapter card.
 */
public class NIHostAdapterFRU implements NIResource
{
	private static final long serialVersionUID = 1L;

	private NIResourceID id;
	private int[] interfaceID;
	private String location;

	public NIHostAdapterFRU(NIResourceID id, int[] interfaceID, String location)
	{
		this.id = id;
		// Stored by reference, not copied.
		this.interfaceID = interfaceID;
		this.location = location;
	}

	public NIResourceID getID()
	{
		return id;
	}

	public int[] getInterfaceID()
	{
		return interfaceID;
	}

	public String getLocation()
	{
		return location;
	}
}
