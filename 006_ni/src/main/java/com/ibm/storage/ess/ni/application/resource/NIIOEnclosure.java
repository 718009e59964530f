/*
 * Describes an I/O enclosure by its ID, its enclosure number and the interface IDs it holds, all
 * fixed by the constructor.
 */
package com.ibm.storage.ess.ni.application.resource;

import com.ibm.storage.ess.ni.identifiers.NIResourceID;

/**
 * An I/O enclosure of a storage unit.
 */
public class NIIOEnclosure implements NIResource
{
	private static final long serialVersionUID = 1L;

	private NIResourceID id;
	private int enclosureNumber;
	private int[] interfaceIDs;

	public NIIOEnclosure(NIResourceID id, int enclosureNumber, int[] interfaceIDs)
	{
		this.id = id;
		this.enclosureNumber = enclosureNumber;
		// The caller's array is kept as is, so getInterfaceIDs returns that same array.
		this.interfaceIDs = interfaceIDs;
	}

	public NIResourceID getID()
	{
		return id;
	}

	public int getEnclosureNumber()
	{
		return enclosureNumber;
	}

	public int[] getInterfaceIDs()
	{
		return interfaceIDs;
	}
}
