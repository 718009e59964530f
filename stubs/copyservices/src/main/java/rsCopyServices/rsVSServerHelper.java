package rsCopyServices;

/**
 * Stand-in for the IDL helper of rsVSServer: narrows an object reference of the in-JVM engine.
 */
public final class rsVSServerHelper
{
	private rsVSServerHelper()
	{
	}

	public static rsVSServer narrow(org.omg.CORBA.Object obj)
	{
		if (obj == null)
			return null;
		if (obj instanceof rsVSServer)
			return (rsVSServer) obj;
		// Unlike an IDL-generated helper, this never wraps a remote reference in a stub.
		throw new org.omg.CORBA.BAD_PARAM("not a rsVSServer");
	}
}
