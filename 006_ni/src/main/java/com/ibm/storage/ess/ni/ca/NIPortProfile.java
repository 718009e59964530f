package com.ibm.storage.ess.ni.ca;

/**
 * A kind of host and the settings its host ports are best given.
 */
public class NIPortProfile
{
	private final String portProfile;
	private final int addressDiscovery;
	private final int logicalBlockSize;

	/**
	 * Built from one entry of portprofiles.properties: the key, then the two numbers in the order
	 * given there.
	 */
	public NIPortProfile(String portProfile, int addressDiscovery, int logicalBlockSize)
	{
		this.portProfile = portProfile;
		this.addressDiscovery = addressDiscovery;
		this.logicalBlockSize = logicalBlockSize;
	}

	public String getPortProfile()
	{
		return portProfile;
	}

	public int getRecommendedAddressDiscovery()
	{
		return addressDiscovery;
	}

	public int getRecommendedLogicalBlockSize()
	{
		return logicalBlockSize;
	}
}
