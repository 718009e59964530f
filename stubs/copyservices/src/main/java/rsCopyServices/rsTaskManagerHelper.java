package rsCopyServices;

/**
 * Stand-in for the IDL helper of rsTaskManager: narrows an object reference of the in-JVM engine.
 */
public final class rsTaskManagerHelper
{
	private rsTaskManagerHelper()
	{
	}

	public static rsTaskManager narrow(org.omg.CORBA.Object obj)
	{
		if (obj == null)
			return null;
		if (obj instanceof rsTaskManager)
			return (rsTaskManager) obj;
		throw new org.omg.CORBA.BAD_PARAM("not a rsTaskManager");
	}
}
