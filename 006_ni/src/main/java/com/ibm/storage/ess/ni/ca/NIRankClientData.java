/*
 * Immutable holder that pairs a rank identifier with its usable capacity in GB, kept as a double
 * so that fractional gigabytes can be stored.
 */
package com.ibm.storage.ess.ni.ca;

import com.ibm.storage.ess.ni.identifiers.NIRankID;

/**
 * The usable capacity of a rank.
 */
public class NIRankClientData
{
	private final NIRankID rankID;
	private final double totalStorageGB;

	public NIRankClientData(NIRankID rankID, double totalStorageGB)
	{
		this.rankID = rankID;
		this.totalStorageGB = totalStorageGB;
	}

	public NIRankID getRankID()
	{
		return rankID;
	}

	public double getTotalStorageGB()
	{
		return totalStorageGB;
	}
}
