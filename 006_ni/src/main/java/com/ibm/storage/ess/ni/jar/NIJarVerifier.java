package com.ibm.storage.ess.ni.jar;

/**
 * Checks that this network interface library is of the version a program was built for:
 * the same major version and at least the minor version.
 */
public class NIJarVerifier
{
	public static final int MAJOR_VERSION = 1;
	public static final int MINOR_VERSION = 0;

	private NIJarVerifier()
	{
	}

	public static void checkCompatibility(int major, int minor)
	{
		// Library 1.0 serves a request for 1.0. A request for 1.1 or 2.0 throws. A larger library
		// minor serves smaller requested minors.
		if (major != MAJOR_VERSION || minor > MINOR_VERSION)
			throw new IllegalStateException("network interface library " + MAJOR_VERSION + "." + MINOR_VERSION
				+ " does not serve version " + major + "." + minor);
	}
}
