package rsCopyServices;

/**
 * Stand-in for the IDL helper of rsTask: narrows an object reference of the in-JVM engine.
 */
public final class rsTaskHelper
{
	private rsTaskHelper()
	{
	}

	public static rsTask narrow(org.omg.CORBA.Object obj)
	{
		if (obj == null)
			return null;
		if (obj instanceof rsTask)
			return (rsTask) obj;
		// Any object that is not itself an rsTask throws BAD_PARAM in this stub. A standard IDL
		// helper instead checks _is_a and wraps a matching reference in a stub.
		throw new org.omg.CORBA.BAD_PARAM("not a rsTask");
	}
}
