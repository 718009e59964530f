package rsCopyServices;

/**
 * Stand-in for the IDL helper of rsLogicalControlUnit: narrows an object reference of the in-JVM engine.
 */
public final class rsLogicalControlUnitHelper
{
	private rsLogicalControlUnitHelper()
	{
	}

	public static rsLogicalControlUnit narrow(org.omg.CORBA.Object obj)
	{
		if (obj == null)
			return null;
		if (obj instanceof rsLogicalControlUnit)
			return (rsLogicalControlUnit) obj;
		// Any object that is not itself an rsLogicalControlUnit throws BAD_PARAM in this stub. A
		// standard IDL helper instead checks _is_a and wraps a matching reference in a stub.
		throw new org.omg.CORBA.BAD_PARAM("not a rsLogicalControlUnit");
	}
}
