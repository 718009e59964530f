package rsCopyServices;

import rsCopyServices.rsTaskManagerPackage.rsTaskManagerScheduleException;

/**
 * Stand-in for the operations of the copy-services task manager.
 */
public interface rsTaskManagerOperations
{
	void scheduleSingleTask(int clientId, rsTask task) throws rsTaskManagerScheduleException;

	rsTask getTaskFromPool(boolean persistent);

	void releaseTask(rsTask task);
}
