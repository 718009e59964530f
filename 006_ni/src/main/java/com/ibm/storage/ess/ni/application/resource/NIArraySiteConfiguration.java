package com.ibm.storage.ess.ni.application.resource;

import java.io.Serializable;

/**
 * How the disks of an array site are used in an array.
 */
public class NIArraySiteConfiguration implements Serializable
{
	/**
	 * Serializable so that it can travel inside an NIArray.
	 */
	private static final long serialVersionUID = 1L;

	private int numDDMs;
	private int numParity;
	private int numSpares;

	/**
	 * The counts are taken as given, with no range check.
	 */
	public NIArraySiteConfiguration(int numDDMs, int numParity, int numSpares)
	{
		this.numDDMs = numDDMs;
		this.numParity = numParity;
		this.numSpares = numSpares;
	}

	public int getNumDDMs()
	{
		return numDDMs;
	}

	public int getNumParity()
	{
		return numParity;
	}

	public int getNumSpares()
	{
		return numSpares;
	}
}
