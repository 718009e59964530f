/*
 * Describes one array site as a serializable value with no setters. The constructor stores its
 * seven values unchanged, and each getter returns one of them. getArrayID links the site to the
 * array made from it, or returns null when there is none.
 */
package com.ibm.storage.ess.ni.application.resource;

import com.ibm.storage.ess.ni.identifiers.NIArrayID;
import com.ibm.storage.ess.ni.identifiers.NIArraySiteID;

/**
 * A group of disks that an array can be made of.
 */
public class NIArraySite implements NIResource
{
	private static final long serialVersionUID = 1L;

	private NIArraySiteID id;
	private NIArrayID arrayID;
	private int arraySiteStatus;
	private int deviceAdapterPair;
	private long diskCapacity;
	private int diskRPM;
	private String[] diskSerialNumbers;

	/**
	 * @param arrayID	the array made of the site; null if none
	 */
	public NIArraySite(NIArraySiteID id, NIArrayID arrayID, int arraySiteStatus,
			int deviceAdapterPair, long diskCapacity, int diskRPM, String[] diskSerialNumbers)
	{
		this.id = id;
		this.arrayID = arrayID;
		this.arraySiteStatus = arraySiteStatus;
		this.deviceAdapterPair = deviceAdapterPair;
		this.diskCapacity = diskCapacity;
		this.diskRPM = diskRPM;
		// Stored by reference, so callers of getDiskSerialNumbers see the same array and can
		// change it.
		this.diskSerialNumbers = diskSerialNumbers;
	}

	public NIArraySiteID getID()
	{
		return id;
	}

	public NIArrayID getArrayID()
	{
		return arrayID;
	}

	public int getArraySiteStatus()
	{
		return arraySiteStatus;
	}

	public int getDeviceAdapterPair()
	{
		return deviceAdapterPair;
	}

	public long getDiskCapacity()
	{
		return diskCapacity;
	}

	public int getDiskRPM()
	{
		return diskRPM;
	}

	public String[] getDiskSerialNumbers()
	{
		return diskSerialNumbers;
	}
}
