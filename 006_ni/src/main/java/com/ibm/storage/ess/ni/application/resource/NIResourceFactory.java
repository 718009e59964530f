package com.ibm.storage.ess.ni.application.resource;

import com.ibm.storage.ess.ni.identifiers.NIArrayID;
import com.ibm.storage.ess.ni.identifiers.NIArraySiteID;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.identifiers.NILSSID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.option.config.NICKDBaseCUType3990Model3;
import com.ibm.storage.ess.ni.option.config.NIDataType;
import com.ibm.storage.ess.ni.option.config.NIDeviceType;
import com.ibm.storage.ess.ni.option.config.NIExtentType;
import com.ibm.storage.ess.ni.option.config.NIRaidType;
import com.ibm.storage.ess.ni.option.config.NIVolumeGroupType;
import com.ibm.storage.ess.ni.option.config.NIVolumeType;

/**
 * Makes the resources a client asks the logical configuration services to create. A resource
 * whose number the storage unit assigns has no ID until it is created; the created result
 * names it.
 */
public class NIResourceFactory
{
	/**
	 * Private, because the class is used only through its static methods.
	 */
	private NIResourceFactory()
	{
	}

	/** An array of the disks of an array site. */
	public static NIArray newArray(NIArraySiteID site, NIRaidType raidType)
	{
		// Only the site and the RAID type come from the caller. The ID, site configuration and
		// rank stay null, and the status and adapter pair stay 0.
		return new NIArray(null, new NIArraySiteID[] { site }, null, 0, 0, raidType, null);
	}

	/** A rank of arrays, not yet assigned to an extent pool. */
	public static NIRank newRank(NIArrayID[] arrays, NIExtentType extentType)
	{
		// The RAID type stays null and the rank group stays 0.
		return new NIRank(null, arrays, 0, null, extentType, null, 0);
	}

	/** An empty extent pool of a rank group (0 or 1, the server the pool belongs to). */
	public static NIExtentPool newExtentPool(NIESSID ess, int rankGroup, NIExtentType extentType, String name)
	{
		// Both the rank and volume counts start at zero.
		return new NIExtentPool(null, ess, rankGroup, extentType, 0, 0, name);
	}

	/** A logical subsystem with the given number and subsystem ID. */
	public static NILSS newLSS(NIESSID ess, int lss, int ssid, NIDeviceType deviceType,
			NICKDBaseCUType3990Model3 cuType)
	{
		// The LSS and the volume carry an ID from the start, because the caller chooses their
		// numbers. The other resources get their ID only on creation.
		return new NILSS(new NILSSID(ess, lss, ssid), deviceType, cuType, 0);
	}

	/** A volume with the given number in an LSS, of the given capacity. */
	public static NIVolume newVolume(NILSSID lss, int volume, String name, NIExtentPoolID pool,
			NIDataType dataType, NIVolumeType volumeType, long capacity)
	{
		return new NIVolume(new NIVolumeID(lss, volume), name, pool, dataType, volumeType, capacity, 0, 0);
	}

	/** An empty volume group. */
	public static NIVolumeGroup newVolumeGroup(NIESSID ess, String name, NIVolumeGroupType type)
	{
		// Starts with a new empty NIVolumeMap, never null.
		return new NIVolumeGroup(null, ess, name, type, new NIVolumeMap());
	}

	/** A host port of the given WWPN and port profile, with no volume group and no port mask. */
	public static NISCSIHostPort newSCSIHostPort(NIESSID ess, long wwpn, String portProfile,
			String userHostName, String description)
	{
		// The port group, address discovery and block size start at 0, and the topology is null.
		// The null mask lets the host in through all I/O ports.
		return new NISCSIHostPort(null, ess, wwpn, portProfile, userHostName, description, 0, null, null, 0, 0, null);
	}
}
