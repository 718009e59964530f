package com.ibm.storage.ess.ni.ca;

import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;

/**
 * The capacities of an extent pool, in GB: usable, free, reserved, and the raw capacity of the
 * disks behind it, all and free.
 */
public class NIExtentPoolClientData
{
	private final NIExtentPoolID extentPoolID;
	private final long total;
	private final long available;
	/**
	 * NIConfigurationAdvisor.getExtentPoolClientData passes 0 here.
	 */
	private final long reserved;
	private final long totalRaw;
	/**
	 * Built there as raw times available over total, truncated to whole GB.
	 */
	private final long availableRaw;

	/**
	 * Values are stored as given; nothing checks that available is at most total.
	 */
	public NIExtentPoolClientData(NIExtentPoolID extentPoolID, long total, long available, long reserved,
		long totalRaw, long availableRaw)
	{
		this.extentPoolID = extentPoolID;
		this.total = total;
		this.available = available;
		this.reserved = reserved;
		this.totalRaw = totalRaw;
		this.availableRaw = availableRaw;
	}

	public NIExtentPoolID getExtentPoolID()
	{
		return extentPoolID;
	}

	public long getTotalStorageGB()
	{
		return total;
	}

	public long getAvailableStorageGB()
	{
		return available;
	}

	public long getReservedStorageGB()
	{
		return reserved;
	}

	public long getTotalRawStorageGB()
	{
		return totalRaw;
	}

	public long getAvailableRawStorageGB()
	{
		return availableRaw;
	}
}
