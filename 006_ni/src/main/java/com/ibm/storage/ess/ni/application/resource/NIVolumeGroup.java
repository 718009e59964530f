/*
 * Describes one volume group of a storage unit: its ID, owning unit, user name, type, and the
 * NIVolumeMap that lists its volumes. Everything is fixed at construction except the volume map,
 * which setVolumeMap replaces whole. getVolumeMap returns the held map itself, so adding or
 * removing volumes through it changes this group's membership directly.
 */
package com.ibm.storage.ess.ni.application.resource;

import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeGroupID;
import com.ibm.storage.ess.ni.option.config.NIVolumeGroupType;

/**
 * A group of volumes that host ports may reach.
 */
public class NIVolumeGroup implements NIResource
{
	private static final long serialVersionUID = 1L;

	private NIVolumeGroupID id;
	private NIESSID ess;
	private String userName;
	private NIVolumeGroupType type;
	private NIVolumeMap volumeMap;

	/**
	 * @param ess	the storage unit of the group
	 */
	public NIVolumeGroup(NIVolumeGroupID id, NIESSID ess, String userName, NIVolumeGroupType type,
			NIVolumeMap volumeMap)
	{
		this.id = id;
		this.ess = ess;
		this.userName = userName;
		this.type = type;
		this.volumeMap = volumeMap;
	}

	public NIVolumeGroupID getID()
	{
		return id;
	}

	public NIESSID getESS()
	{
		return ess;
	}

	public String getUserName()
	{
		return userName;
	}

	public NIVolumeGroupType getType()
	{
		return type;
	}

	public NIVolumeMap getVolumeMap()
	{
		return volumeMap;
	}

	public void setVolumeMap(NIVolumeMap volumeMap)
	{
		this.volumeMap = volumeMap;
	}
}
