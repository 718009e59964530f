/*
 * Describes a rank: the arrays it is made of, its configuration state, extent pool, extent type,
 * RAID type and rank group, all fixed at construction with no setters. NIResourceFactory.newRank
 * builds a creation request with a null ID, zero state and rank group, and a null extent pool and
 * RAID type.
 */
package com.ibm.storage.ess.ni.application.resource;

import com.ibm.storage.ess.ni.identifiers.NIArrayID;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.identifiers.NIRankID;
import com.ibm.storage.ess.ni.option.config.NIExtentType;
import com.ibm.storage.ess.ni.option.config.NIRaidType;

/**
 * A rank, made of arrays.
 */
public class NIRank implements NIResource
{
	private static final long serialVersionUID = 1L;

	private NIRankID id;
	private NIArrayID[] arrayIDs;
	private int configurationState;
	private NIExtentPoolID extentPoolID;
	private NIExtentType extentType;
	private NIRaidType raidType;
	private int rankGroup;

	/**
	 * @param extentPoolID	the extent pool the rank is assigned to; null if none
	 */
	public NIRank(NIRankID id, NIArrayID[] arrayIDs, int configurationState,
			NIExtentPoolID extentPoolID, NIExtentType extentType, NIRaidType raidType,
			int rankGroup)
	{
		this.id = id;
		// The array of array IDs is kept by reference, so getArrayIDs shares it with the caller.
		this.arrayIDs = arrayIDs;
		this.configurationState = configurationState;
		this.extentPoolID = extentPoolID;
		this.extentType = extentType;
		this.raidType = raidType;
		this.rankGroup = rankGroup;
	}

	public NIRankID getID()
	{
		return id;
	}

	public NIArrayID[] getArrayIDs()
	{
		return arrayIDs;
	}

	public int getConfigurationState()
	{
		return configurationState;
	}

	public NIExtentPoolID getExtentPoolID()
	{
		return extentPoolID;
	}

	public NIExtentType getExtentType()
	{
		return extentType;
	}

	/**
	 * Spelled getRAIDType here, while NIArray names its getter getRaidType.
	 */
	public NIRaidType getRAIDType()
	{
		return raidType;
	}

	public int getRankGroup()
	{
		return rankGroup;
	}
}
