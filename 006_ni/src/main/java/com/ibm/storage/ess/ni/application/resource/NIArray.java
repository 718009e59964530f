/*
 * Describes one array as a serializable value with no setters. The constructor stores all seven
 * values as given, and each getter returns one of them, arrays included.
 * NIResourceFactory.newArray builds a creation request with a null ID, one array site, a null site
 * configuration, zero status and adapter pair, and no rank.
 */
package com.ibm.storage.ess.ni.application.resource;

import com.ibm.storage.ess.ni.identifiers.NIArrayID;
import com.ibm.storage.ess.ni.identifiers.NIArraySiteID;
import com.ibm.storage.ess.ni.identifiers.NIRankID;
import com.ibm.storage.ess.ni.option.config.NIRaidType;

/**
 * An array of disks.
 */
public class NIArray implements NIResource
{
	/**
	 * Fixed, because changing it would stop arrays written with the old value from being read back
	 * on the other side of the client-server connection.
	 */
	private static final long serialVersionUID = 1L;

	private NIArrayID id;
	private NIArraySiteID[] arraySites;
	private NIArraySiteConfiguration[] arraySiteConfiguration;
	private int arrayStatus;
	private int deviceAdapterPairID;
	private NIRaidType raidType;
	private NIRankID rankID;

	/**
	 * @param rankID	the rank made of the array; null if none
	 */
	public NIArray(NIArrayID id, NIArraySiteID[] arraySites,
			NIArraySiteConfiguration[] arraySiteConfiguration, int arrayStatus,
			int deviceAdapterPairID, NIRaidType raidType, NIRankID rankID)
	{
		this.id = id;
		// The caller's array is kept itself rather than copied, so later changes to it show
		// through getArraySites.
		this.arraySites = arraySites;
		this.arraySiteConfiguration = arraySiteConfiguration;
		this.arrayStatus = arrayStatus;
		this.deviceAdapterPairID = deviceAdapterPairID;
		this.raidType = raidType;
		// Null when no rank is made of the array, as in the arrays that NIResourceFactory.newArray
		// builds.
		this.rankID = rankID;
	}

	public NIArrayID getID()
	{
		return id;
	}

	public NIArraySiteID[] getArraySites()
	{
		return arraySites;
	}

	public NIArraySiteConfiguration[] getArraySiteConfiguration()
	{
		return arraySiteConfiguration;
	}

	public int getArrayStatus()
	{
		return arrayStatus;
	}

	public int getDeviceAdapterPairID()
	{
		return deviceAdapterPairID;
	}

	public NIRaidType getRaidType()
	{
		return raidType;
	}

	public NIRankID getRankID()
	{
		return rankID;
	}
}
