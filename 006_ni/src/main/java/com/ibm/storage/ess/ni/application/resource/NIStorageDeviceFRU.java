/*
 * Holds the fixed details of one disk drive. The constructor stores its ID, serial number,
 * firmware level and manufacturer, and the getters return them unchanged, with no checks for null.
 */
package com.ibm.storage.ess.ni.application.resource;

import com.ibm.storage.ess.ni.identifiers.NIResourceID;

/**
 * A disk drive.
 */
public class NIStorageDeviceFRU implements NIResource
{
	private static final long serialVersionUID = 1L;

	private NIResourceID id;
	private String diskSerialNumber;
	private String firmwareLevel;
	private String manufacturer;

	public NIStorageDeviceFRU(NIResourceID id, String diskSerialNumber, String firmwareLevel,
			String manufacturer)
	{
		this.id = id;
		this.diskSerialNumber = diskSerialNumber;
		this.firmwareLevel = firmwareLevel;
		this.manufacturer = manufacturer;
	}

	public NIResourceID getID()
	{
		return id;
	}

	public String getDiskSerialNumber()
	{
		return diskSerialNumber;
	}

	public String getFirmwareLevel()
	{
		return firmwareLevel;
	}

	public String getManufacturer()
	{
		return manufacturer;
	}
}
