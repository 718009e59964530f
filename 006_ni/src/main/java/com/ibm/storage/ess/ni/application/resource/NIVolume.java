/*
 * Describes one logical volume as the configuration reports it: its ID, user name, extent pool,
 * data and volume types, capacity and two state codes. The constructor sets every value. Only the
 * user name and data type can change later, through their setters.
 */
package com.ibm.storage.ess.ni.application.resource;

import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.option.config.NIDataType;
import com.ibm.storage.ess.ni.option.config.NIVolumeType;

/**
 * A logical volume.
 */
public class NIVolume implements NIResource
{
	private static final long serialVersionUID = 1L;

	private NIVolumeID id;
	private String userName;
	private NIExtentPoolID extentPool;
	private NIDataType dataType;
	private NIVolumeType volumeType;
	/**
	 * NIConfigurationAdvisor.volumeGB turns this into GiB. It multiplies by 849960 when the data
	 * type's class name ends in 3390, by 711960 when it ends in 3380, and by 512 otherwise. For
	 * example, 1000 units of a 3390 type give 849,960,000 bytes, about 0.79 GiB.
	 */
	private long capacity;
	private int configState;
	private int dataState;

	public NIVolume(NIVolumeID id, String userName, NIExtentPoolID extentPool, NIDataType dataType,
			NIVolumeType volumeType, long capacity, int configState, int dataState)
	{
		this.id = id;
		this.userName = userName;
		this.extentPool = extentPool;
		this.dataType = dataType;
		this.volumeType = volumeType;
		this.capacity = capacity;
		this.configState = configState;
		this.dataState = dataState;
	}

	public NIVolumeID getID()
	{
		return id;
	}

	public String getUserName()
	{
		return userName;
	}

	public void setUserName(String userName)
	{
		this.userName = userName;
	}

	public NIExtentPoolID getExtentPool()
	{
		return extentPool;
	}

	public NIDataType getDataType()
	{
		return dataType;
	}

	/**
	 * Changing the data type also changes the unit that the advisor applies to the capacity above,
	 * so the volume's computed size changes too.
	 */
	public void setDataType(NIDataType dataType)
	{
		this.dataType = dataType;
	}

	public NIVolumeType getVolumeType()
	{
		return volumeType;
	}

	public long getCapacity()
	{
		return capacity;
	}

	public int getConfigState()
	{
		return configState;
	}

	public int getDataState()
	{
		return dataState;
	}
}
