package rsCopyServices;

/**
 * Stand-in for the IDL helper of rsVolume: narrows an object reference of the in-JVM engine.
 */
public final class rsVolumeHelper
{
	private rsVolumeHelper()
	{
	}

	public static rsVolume narrow(org.omg.CORBA.Object obj)
	{
		if (obj == null)
			return null;
		if (obj instanceof rsVolume)
			return (rsVolume) obj;
		// Unlike an IDL-generated helper, this never wraps a remote reference in a stub.
		throw new org.omg.CORBA.BAD_PARAM("not a rsVolume");
	}
}
