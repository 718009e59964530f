/*
 * Describes a logical subsystem by its ID, device type, control unit type and count of configured
 * devices, all set once by the constructor. NIResourceFactory.newLSS builds one with zero
 * configured devices, forming the ID from the storage unit, the LSS number and the subsystem ID.
 */
package com.ibm.storage.ess.ni.application.resource;

import com.ibm.storage.ess.ni.identifiers.NILSSID;
import com.ibm.storage.ess.ni.option.config.NICKDBaseCUType3990Model3;
import com.ibm.storage.ess.ni.option.config.NIDeviceType;

/**
 * A logical subsystem.
 */
public class NILSS implements NIResource
{
	private static final long serialVersionUID = 1L;

	private NILSSID id;
	private NIDeviceType deviceType;
	private NICKDBaseCUType3990Model3 cuType;
	/**
	 * Zero in subsystems made by NIResourceFactory.newLSS.
	 */
	private int configuredDevices;

	/**
	 * @param cuType	the control unit type of a CKD LSS; null for a fixed block one
	 */
	public NILSS(NILSSID id, NIDeviceType deviceType, NICKDBaseCUType3990Model3 cuType,
			int configuredDevices)
	{
		this.id = id;
		this.deviceType = deviceType;
		this.cuType = cuType;
		this.configuredDevices = configuredDevices;
	}

	public NILSSID getID()
	{
		return id;
	}

	public NIDeviceType getDeviceType()
	{
		return deviceType;
	}

	public NICKDBaseCUType3990Model3 getCUType()
	{
		return cuType;
	}

	public int getConfiguredDevices()
	{
		return configuredDevices;
	}
}
