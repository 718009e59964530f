/*
 * Wraps the numbers of a version in a serializable holder. The constructor keeps the array it is
 * given, and getVersion returns that same array.
 */
package com.ibm.storage.ess.ni.application.resource;

import java.io.Serializable;

/**
 * A version of four numbers.
 */
public class NIVersion implements Serializable
{
	private static final long serialVersionUID = 1L;

	private int[] version;

	public NIVersion(int[] version)
	{
		this.version = version;
	}

	public int[] getVersion()
	{
		return version;
	}
}
