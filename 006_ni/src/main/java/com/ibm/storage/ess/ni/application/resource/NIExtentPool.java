/*
 * Describes an extent pool: its storage unit, rank group, extent type, counts of ranks and
 * volumes, and user name. All values come from the constructor, and only the user name can be
 * changed afterwards. NIResourceFactory.newExtentPool makes one with a null ID and zero ranks and
 * volumes to request a new pool.
 */
package com.ibm.storage.ess.ni.application.resource;

import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.option.config.NIExtentType;

/**
 * An extent pool, made of ranks.
 */
public class NIExtentPool implements NIResource
{
	private static final long serialVersionUID = 1L;

	private NIExtentPoolID id;
	private NIESSID ess;
	private int rankGroup;
	private NIExtentType extentType;
	private int numRanks;
	private int numVolumes;
	private String userName;

	/**
	 * @param ess	the storage unit of the pool
	 */
	public NIExtentPool(NIExtentPoolID id, NIESSID ess, int rankGroup, NIExtentType extentType,
			int numRanks, int numVolumes, String userName)
	{
		this.id = id;
		this.ess = ess;
		this.rankGroup = rankGroup;
		this.extentType = extentType;
		this.numRanks = numRanks;
		this.numVolumes = numVolumes;
		this.userName = userName;
	}

	public NIExtentPoolID getID()
	{
		return id;
	}

	public NIESSID getESS()
	{
		return ess;
	}

	public int getRankGroup()
	{
		return rankGroup;
	}

	public NIExtentType getExtentType()
	{
		return extentType;
	}

	public int getNumRanks()
	{
		return numRanks;
	}

	public int getNumVolumes()
	{
		return numVolumes;
	}

	public String getUserName()
	{
		return userName;
	}

	/**
	 * The only mutator here, so every other value of the pool stays as the constructor set it.
	 */
	public void setUserName(String userName)
	{
		this.userName = userName;
	}
}
