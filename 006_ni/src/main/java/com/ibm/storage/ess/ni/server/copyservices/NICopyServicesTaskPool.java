/*
 * Hands out task objects from the server's task manager, each renamed with a unique "#NI" name,
 * and returns them with releaseTask. Names come from one static counter shared by every pool, and
 * each new pool reseeds that counter at a random value.
 */
package com.ibm.storage.ess.ni.server.copyservices;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.exception.NICopyServicesServerException;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;

import rsCopyServices.rsTask;

/**
 * The NICopyServicesTaskPool class is used by the
 * Native Interface to submit lists of commands to the server
 * for processing. 
 */
public class NICopyServicesTaskPool {

    // standard boilerplate for a logger
    private static final Logger logger = NILoggerFactory.getLogger(NICopyServicesTaskPool.class);

	public static final String TASK_HEADER = "#NI";
	private static int taskNumber = 0;

	private NICopyServerUtilities utility;

	/**
	 * Bumps the shared counter and wraps it modulo Integer.MAX_VALUE, so at Integer.MAX_VALUE - 1
	 * the next name is "#NI0". The method is synchronized on the class, so concurrent callers get
	 * distinct numbers.
	 */
	public static synchronized String getUniqueName()
	{
		taskNumber = (taskNumber+1)%Integer.MAX_VALUE;
		return TASK_HEADER + taskNumber;

	}

	public NICopyServicesTaskPool(NICopyServerUtilities utility)
	{
		this.utility = utility;
		taskNumber = (int)(Math.random()*Integer.MAX_VALUE);
	}

	public synchronized rsTask getTask() throws NICopyServicesServerException
	{
		try
		{
			rsTask task = utility.getTaskManager().getTaskFromPool(false);
			if (task == null)
			{
				logger.error( "New task could not be created" );
				// The catch below also catches this exception, logs it and throws a new one with
				// the same code 2.
				throw new NICopyServicesServerException(2);
			}
			task.updateName(getUniqueName(), " ");
			return task;

		}
		catch (Exception ex)
		{
            logger.throwable( ex );
			throw new NICopyServicesServerException(2);
		}
	}

	public synchronized void releaseTask(rsTask task)
	{
		try
		{
			utility.getTaskManager().releaseTask(task);
		}
		catch (Exception ex)
		{
            logger.throwable( ex );
            logger.error( "Failed to release task." );
		}

	}

}
