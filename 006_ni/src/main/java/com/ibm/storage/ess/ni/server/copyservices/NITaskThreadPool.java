/*
 * Keeps worker threads split between a free list and a used list. clientConnected starts sixteen
 * threads and files them as free. getTaskThread moves one thread to the used list, blocking on the
 * pool's monitor when none is free, and a bag then gives that thread work through process. After
 * running the task and reporting to the bag, the worker puts itself back with freeTaskThread,
 * which wakes one waiting getter. clientDisconnected takes sixteen threads out and stops them.
 */
package com.ibm.storage.ess.ni.server.copyservices;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;

import java.util.Vector;

import rsCopyServices.rsTask;

public class NITaskThreadPool {

    // standard boilerplate for a logger
    private static final Logger logger = NILoggerFactory.getLogger(NITaskThreadPool.class);

	private Vector freeThreads;
	private Vector usedThreads;
	private boolean killed;
	private final static int NUM_THREADS_PER_CLIENT = 16;
	private int nextThreadNum;

	// shut down all the threads of the pool
	public void shutdown()
	{
		// Takes the freeThreads lock, then the usedThreads lock inside it, so neither list changes
		// while every thread in both is killed and interrupted.
		synchronized(freeThreads) {
			for (java.util.Enumeration e = freeThreads.elements() ; e.hasMoreElements() ;) {
				NITaskThreadImpl thread = (NITaskThreadImpl)e.nextElement();
				thread.shutdown();
			}
			synchronized (usedThreads)
			{
				for (java.util.Enumeration e = usedThreads.elements() ; e.hasMoreElements() ;) {
					NITaskThreadImpl thread = (NITaskThreadImpl)e.nextElement();
					thread.shutdown();
				}
			}
		}
	}

	public NITaskThreadPool()
	{
		freeThreads = new Vector();
		usedThreads = new Vector();
		killed = false;
		nextThreadNum = 0;
	}

	public void clientConnected()
	{
		for (int i=0 ; i<NUM_THREADS_PER_CLIENT; i++) {
			// Thread numbers continue from earlier clients, so if a first client got threads 0 to
			// 15, a second client gets 16 to 31.
			NITaskThreadImpl thread = new NITaskThreadImpl(this, nextThreadNum++);
			thread.start();
			freeTaskThread(thread);
		}
	}

	public void clientDisconnected()
	{
		for (int i=0 ; i<NUM_THREADS_PER_CLIENT; i++) {
			// Blocks until a thread is free, then also drops it from the used list, so it sits in
			// neither list when stopped. The counter decrement lets later threads reuse numbers;
			// for example, 32 falls back to 16.
			NITaskThreadImpl thread = (NITaskThreadImpl)getTaskThread();
			synchronized(usedThreads)
			{
				usedThreads.remove(thread);
			}
			thread.shutdown();
			nextThreadNum--;
		}
	}

	public void freeTaskThread(NITaskThread thread)
	{
		synchronized(usedThreads)
		{
			usedThreads.remove(thread);
		}
		synchronized(freeThreads)
		{
			freeThreads.add(thread);
		}
		synchronized(this)
		{
			// Wakes one waiter in getTaskThread, which matches the one thread just added.
			notify();
		}
	}

	public NITaskThread getTaskThread()
	{
		NITaskThread thread = null;
		// if we are out of threads, block until we get one returned
		while ((thread == null) && (!killed))
		{
			try {
				synchronized(freeThreads)
				{
					// Vector.remove(0) on an empty vector throws ArrayIndexOutOfBoundsException,
					// and the catch below treats that as "no thread free".
					thread = (NITaskThread)freeThreads.remove(0);
				}
				synchronized(usedThreads)
				{
					usedThreads.add(thread);
				}
			}
			catch (ArrayIndexOutOfBoundsException ex)
			{
				// an indication that all of the threads are taken
				try {
					// Rechecks under this lock, so a freeTaskThread after the failed remove still
					// wakes this wait.
					synchronized(this)
					{
						if (freeThreads.isEmpty()) {
							wait();
						}
					}
				} catch (InterruptedException ex2) {
                    logger.throwable( ex2 );
                    logger.error( "TaskThreadPool interrupted while waiting for a free thread" );
				}
			}
		}
		return thread;
	}

	// inner class
	private static class NITaskThreadImpl extends Thread implements NITaskThread {

		private boolean killed;
		private rsTask task;
		private NITaskBag bag;
		private int taskIndex;
		private NICopyServerUtilities utility;
		private int threadNumber;
		private boolean taskReady;
		private final NITaskThreadPool pool;

		public NITaskThreadImpl(NITaskThreadPool pool, int threadNumber)
		{
			super("NITaskThread" + threadNumber );
			this.pool = pool;
			this.threadNumber = threadNumber;
			killed = false;
			bag = null;
			task = null;
			taskIndex = -1;
			taskReady = false;
		}

		public synchronized void process(NITaskBag newBag, rsTask newTask, int newTaskIndex, NICopyServerUtilities utility)
		{
			bag = newBag;
			task = newTask;
			taskIndex = newTaskIndex;
			this.utility = utility;
			taskReady = true;
			logger.debug_detailed( "process called for thread number " + threadNumber );
			notify();
		}

		public synchronized void shutdown()
		{
			killed = true;
			// The interrupt breaks the thread out of wait, where run sees killed and returns. A
			// thread busy with a task stops at the next loop test after that task.
			interrupt();
		}

		public void run()
		{
			// start doing the task
			Object result;

			while (!killed)
			{
				try {
					// first, sleep until we get new a task
					synchronized(this)
					{
						// process sets its fields and taskReady under this same monitor, so a
						// process call made before this point is seen here instead of being lost
						// to a wait that nothing would notify.
						if (!taskReady) {
							wait();
							logger.debug_detailed( "task thread #" + threadNumber + " awakened" );
						}
					}
				} catch (InterruptedException ex) {
					// the program has stopped
					if (killed)
					{
						logger.debug_detailed( "task thread #" + threadNumber + " killed" );
						return;
					}
					// otherwise, we were just interrupted
					else
					{
						logger.debug_detailed( "task thread #" + threadNumber + " interrupted" );
                        logger.throwable( ex );
					}
				}

				// execute the task
				if (task == null || bag == null)
				{
					if (task == null) {
						logger.error( "task thread #" + threadNumber + " awakened, but task is null... nothing to do" );
					} else if (bag == null) {
						logger.error( "task thread #" + threadNumber + " awakened, but bag is null... nowhere to put result" );
					}
				}

				else
				{
					try {
						// Each result is either a Boolean from utility.process or the thrown
						// exception itself, so whoever reads the bag's results must check the type
						// of each slot.
						result = new Boolean(utility.process( task ));
					} catch (Exception ex) {
						result = ex;
					}
					bag.taskComplete(result, taskIndex);
					task = null;
					bag = null;
					taskIndex = -1;
				}
				// The thread returns itself to the free list even when it woke up without any
				// work.
				taskReady = false;
				pool.freeTaskThread(this);
			}

		}

	}

}
