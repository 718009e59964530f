package rsCopyServices.rsTaskManagerPackage;

/**
 * Stand-in for the exception a task manager raises when it refuses a task; FailureReason names
 * the reason ("TASK_00500" and so on).
 */
public final class rsTaskManagerScheduleException extends org.omg.CORBA.UserException
{
	public String FailureReason;

	public rsTaskManagerScheduleException()
	{
		super();
	}

	public rsTaskManagerScheduleException(String failureReason)
	{
		super(failureReason);
		FailureReason = failureReason;
	}
}
