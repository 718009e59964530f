/*
 * Describes a device adapter card as a serializable resource. The constructor stores the ID,
 * interface IDs, location and adapter pair number unchanged for the getters.
 */
package com.ibm.storage.ess.ni.application.resource;

import com.ibm.storage.ess.ni.identifiers.NIResourceID;

/**
 * A device adapter card.
 */
public class NIDeviceAdapterFRU implements NIResource
{
	private static final long serialVersionUID = 1L;

	private NIResourceID id;
	private int[] interfaceID;
	private String location;
	private int deviceAdapterPairID;

	public NIDeviceAdapterFRU(NIResourceID id, int[] interfaceID, String location,
			int deviceAdapterPairID)
	{
		this.id = id;
		// Not copied, so getInterfaceID returns this same int array.
		this.interfaceID = interfaceID;
		this.location = location;
		this.deviceAdapterPairID = deviceAdapterPairID;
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

	public int getDeviceAdapterPairID()
	{
		return deviceAdapterPairID;
	}
}
