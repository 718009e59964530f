package rsCopyServices;

/**
 * Stand-in for the IDL helper of rsAppletStatus: narrows an object reference of the in-JVM engine.
 */
public final class rsAppletStatusHelper
{
	private rsAppletStatusHelper()
	{
	}

	public static rsAppletStatus narrow(org.omg.CORBA.Object obj)
	{
		if (obj == null)
			return null;
		if (obj instanceof rsAppletStatus)
			return (rsAppletStatus) obj;
		// Any object that is not itself an rsAppletStatus throws BAD_PARAM in this stub. A
		// standard IDL helper instead checks _is_a and wraps a matching reference in a stub.
		throw new org.omg.CORBA.BAD_PARAM("not a rsAppletStatus");
	}
}
