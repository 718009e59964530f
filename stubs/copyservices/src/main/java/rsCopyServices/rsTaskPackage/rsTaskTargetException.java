package rsCopyServices.rsTaskPackage;

/**
 * Stand-in for the exception a task raises for a target it cannot take.
 */
public final class rsTaskTargetException extends org.omg.CORBA.UserException
{
	public rsTaskTargetException()
	{
		super();
	}

	public rsTaskTargetException(String reason)
	{
		super(reason);
	}
}
