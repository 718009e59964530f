package rsCopyServices;

import com.ibm.CORBA.iiop.ORB;

import rsCopyServices.engine.rsEngine;

/**
 * Stand-in for the copy-services name service and client registration strings. The name
 * service answers for any host with the in-JVM engine (rsEngine), whose reference the ORB
 * stand-in resolves.
 */
public final class rsRegister
{
	private rsRegister()
	{
	}

	public static String[] getNameServerInformation(String host, int port, boolean secure)
	{
		rsEngine engine = rsEngine.getEngine();
		return new String[] { host, ORB.bind("IOR:stub:" + host, engine.getServer()) };
	}

	public static String buildCliFmtString(int format, int version, String hostName, String hostAddress,
		String product, String key, boolean b1, boolean b2, boolean b3)
	{
		return format + ";" + version + ";" + hostName + ";" + hostAddress + ";" + product + ";" + key
			+ ";" + b1 + ";" + b2 + ";" + b3;
	}

	/**
	 * Reads a registration answer "clientId;..." into ints[0] and the following fields into strs.
	 */
	public static int[] parseCliFmtString(int format, String reply, int[] ints, String[] strs, boolean unused)
	{
		if (reply == null)
			return ints;
		String[] parts = reply.split(";");
		try
		{
			ints[0] = Integer.parseInt(parts[0]);
		}
		catch (NumberFormatException e)
		{
			ints[0] = 0;
		}
		for (int i = 1; i < parts.length && i - 1 < strs.length; i++)
			strs[i - 1] = parts[i];
		return ints;
	}
}
