package rsCopyServices.engine;

import org.omg.CORBA.portable.ObjectImpl;

import rsCopyServices.rsTask;
import rsCopyServices.rsTaskManager;
import rsCopyServices.rsTaskManagerPackage.rsTaskManagerScheduleException;

/**
 * Stand-in for the task manager of the engine: hands out tasks and schedules them.
 */
public class TaskManagerServant extends ObjectImpl implements rsTaskManager
{
	private final rsEngine engine;

	TaskManagerServant(rsEngine engine)
	{
		this.engine = engine;
	}

	public String[] _ids()
	{
		return new String[] { "IDL:rsCopyServices/rsTaskManager:1.0" };
	}

	public rsTask getTaskFromPool(boolean persistent)
	{
		return new TaskServant();
	}

	public void releaseTask(rsTask task)
	{
	}

	/**
	 * Refuses a task of an unregistered client (TASK_00500), of an unknown type (TASK_01100) or
	 * whose source storage unit the engine does not have (TASK_00700); runs the others.
	 */
	public void scheduleSingleTask(int clientId, rsTask task) throws rsTaskManagerScheduleException
	{
		if (!engine.isClient(clientId) || !(task instanceof TaskServant))
			throw new rsTaskManagerScheduleException("TASK_00500");
		TaskServant t = (TaskServant) task;
		if (!TaskRunner.isKnownType(t.type))
			throw new rsTaskManagerScheduleException("TASK_01100");
		String source = t.sourceSequence != null ? t.sourceSequence : t.querySequence;
		if (source != null && !"undefined".equals(source) && engine.getUnit(source) == null)
			throw new rsTaskManagerScheduleException("TASK_00700");
		t.textStatus = null;
		t.responseInt = 0;
		engine.schedule(clientId, t);
	}
}
