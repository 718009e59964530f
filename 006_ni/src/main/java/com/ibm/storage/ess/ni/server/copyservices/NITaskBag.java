/*
 * Runs a batch of tasks in parallel on pool threads and collects one result per task, stored at
 * that task's index. process hands out every task, then blocks until each worker has called
 * taskComplete, and returns the results array.
 */
package com.ibm.storage.ess.ni.server.copyservices;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;

import rsCopyServices.rsTask;

public class NITaskBag {

	private Object[] results;
	private rsTask[] tasks;
	private int numCompleted;
	private int numToComplete;
	private NITaskThreadPool threadPool;
	private NICopyServerUtilities utility;

    // standard boilerplate for a logger
    private static final Logger logger = NILoggerFactory.getLogger(NITaskBag.class);

	public NITaskBag( NITaskThreadPool threadPool, rsTask[] tasks, NICopyServerUtilities utility )
	{
		this.threadPool = threadPool;
		this.tasks = tasks;
		this.utility = utility;
		results = new Object[this.tasks.length];
		numCompleted = 0;
		numToComplete = this.tasks.length;
	}

	public Object[] process()
	{
		// give each task to a different thread
		NITaskThread thread = null;
		for (int i=0; i<numToComplete; i++) {
			// get the thread
			thread = threadPool.getTaskThread();
			// getTaskThread may block until a thread is free, and the worker later reports into
			// slot i of results.
			thread.process(this, tasks[i], i, utility);
		}
		synchronized (this) {
		// Loops rather than waiting once, because an interrupt or a stray wakeup can return early.
		// With no tasks the count is already met, so an empty array comes back at once.
		while (numCompleted < numToComplete) {
			try {
				wait();
			} catch (InterruptedException ex) {
                logger.error( "process interrupted while waiting for task completion" );
                logger.throwable( ex );
			}
		}
		}
		// return results
		return results;
	}

	public synchronized void taskComplete(Object result, int i)
	{
		logger.debug_detailed( "task #" + i + " completed" );
		results[i] = result;
		numCompleted++;
		if (numCompleted == numToComplete) {
			logger.debug_detailed( "this is the last task, wake up the call to process" );
			notify();
		}
	}

}
