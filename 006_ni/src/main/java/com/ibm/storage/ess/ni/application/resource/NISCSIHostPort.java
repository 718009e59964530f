/*
 * Describes a host connection: the host's WWPN, port profile, names and port group, the I/O ports
 * it may log in through, and the volume group it reaches. It also holds the address discovery,
 * logical block size and attaching topology. The constructor sets all twelve values. The ID,
 * storage unit, WWPN, port profile, description and port group are read-only afterwards, while the
 * host name, port mask, volume group, address discovery, block size and topology have setters.
 * NIResourceFactory.newSCSIHostPort builds one with a null ID, a null mask and volume group, zeros
 * for the numeric settings, and a null topology.
 */
package com.ibm.storage.ess.ni.application.resource;

import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NISCSIHostPortID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeGroupID;
import com.ibm.storage.ess.ni.option.config.NIFabricTopology;

/**
 * A host port (host connection) that may reach a volume group.
 */
public class NISCSIHostPort implements NIResource
{
	private static final long serialVersionUID = 1L;

	private NISCSIHostPortID id;
	private NIESSID ess;
	private long wwpn;
	private String portProfile;
	private String userHostName;
	private String description;
	/**
	 * A long, unlike the int settings below; newSCSIHostPort sets it to 0.
	 */
	private long portGroup;
	private NIPortMask portMask;
	private NIVolumeGroupID volumeGroup;
	private int addressDiscovery;
	private int logicalBlockSize;
	private NIFabricTopology attachingPortTopology;

	/**
	 * @param ess			the storage unit of the port
	 * @param portMask		the I/O ports the host may log in through; null for all
	 * @param volumeGroup	the volume group the host reaches; null for none
	 */
	public NISCSIHostPort(NISCSIHostPortID id, NIESSID ess, long wwpn, String portProfile,
			String userHostName, String description, long portGroup, NIPortMask portMask,
			NIVolumeGroupID volumeGroup, int addressDiscovery, int logicalBlockSize,
			NIFabricTopology attachingPortTopology)
	{
		this.id = id;
		this.ess = ess;
		this.wwpn = wwpn;
		this.portProfile = portProfile;
		this.userHostName = userHostName;
		this.description = description;
		this.portGroup = portGroup;
		// The mask object is shared rather than copied, so ports added to it later through
		// NIPortMask.add also change this port's mask.
		this.portMask = portMask;
		this.volumeGroup = volumeGroup;
		this.addressDiscovery = addressDiscovery;
		this.logicalBlockSize = logicalBlockSize;
		this.attachingPortTopology = attachingPortTopology;
	}

	public NISCSIHostPortID getID()
	{
		return id;
	}

	public NIESSID getESS()
	{
		return ess;
	}

	public long getWWPN()
	{
		return wwpn;
	}

	public String getPortProfile()
	{
		return portProfile;
	}

	public String getUserHostName()
	{
		return userHostName;
	}

	public void setUserHostName(String userHostName)
	{
		this.userHostName = userHostName;
	}

	public String getDescription()
	{
		return description;
	}

	public long getPortGroup()
	{
		return portGroup;
	}

	public NIPortMask getPortMask()
	{
		return portMask;
	}

	public void setPortMask(NIPortMask portMask)
	{
		this.portMask = portMask;
	}

	public NIVolumeGroupID getVolumeGroup()
	{
		return volumeGroup;
	}

	/**
	 * Passing null leaves the host with no volume group.
	 */
	public void setVolumeGroup(NIVolumeGroupID volumeGroup)
	{
		this.volumeGroup = volumeGroup;
	}

	public int getAddressDiscovery()
	{
		return addressDiscovery;
	}

	public void setAddressDiscovery(int addressDiscovery)
	{
		this.addressDiscovery = addressDiscovery;
	}

	public int getLogicalBlockSize()
	{
		return logicalBlockSize;
	}

	public void setLogicalBlockSize(int logicalBlockSize)
	{
		this.logicalBlockSize = logicalBlockSize;
	}

	public NIFabricTopology getAttachingPortTopology()
	{
		return attachingPortTopology;
	}

	public void setAttachingPortTopology(NIFabricTopology attachingPortTopology)
	{
		this.attachingPortTopology = attachingPortTopology;
	}
}
