package com.ibm.storage.util.tickettaker;

import java.lang.reflect.Constructor;

/**
 * A ThreadGroup that runs WorkThreads for a TicketTaker. When a thread of
 * this group dies from an uncaught Throwable, the ticket it was working on is
 * marked as aborted and returned to the taker.
 *
 * @see TicketTaker
 */

public class WorkThreadGroup extends ThreadGroup
{
	protected Class threadTargetClass;
	protected TicketTaker ticketT;
	protected Constructor threadCons;
	protected int threadPriority;
	protected int threadSeq = 0;
	static Class workThreadClass;

	static
	{
		String copyright = "Copyright 1997, IBM Corp., All rights reserved.";
	}

    /**
	 * Constructor using the current thread's group as parent.
	 */
	public WorkThreadGroup(String name, Class targetClass, int numberThreads, TicketTaker taker) {
        this(	name,
        		Thread.currentThread().getThreadGroup(),
        		targetClass,
				numberThreads,
				taker);
	}

	/**
	 * Creates the group and starts numberThreads threads, each running an
	 * instance of targetClass, which must be a subclass of WorkThread.
	 */
	public WorkThreadGroup(	String name,
							ThreadGroup parentGroup,
							Class targetClass,
							int numberThreads,
							TicketTaker taker)
	{
		super(parentGroup, name);
		// The WorkThread class is looked up once, lazily, and cached in a static field. Any target
		// class that is not assignable to it is rejected before any thread starts.
		if (!(workThreadClass == null ? (workThreadClass =
			classForName("com.ibm.storage.util.tickettaker.WorkThread")) : workThreadClass)
					.isAssignableFrom(targetClass)) {

			throw new IllegalArgumentException(targetClass.getName());
		}
		this.threadTargetClass = targetClass;
		this.ticketT = taker;

		// The priority for the worker threads is
		// one below that of the current thread

		this.threadPriority = ((Thread.currentThread().getPriority() - 1) < Thread.MIN_PRIORITY)
						?  Thread.MIN_PRIORITY
						:  Thread.currentThread().getPriority() - 1;

		// Create each thread

		for (int i = 0; i < numberThreads; i++)
		{
			this.addThread();
		}
	}

	/**
	 * Instantiates the target class and starts it on a new thread of this
	 * group, named &lt;group name&gt;&lt;sequence number&gt;.
	 * @see #WorkThreadGroup(String,ThreadGroup,Class,int,TicketTaker)
	 */
	private void addThread()
	{
		// Instantiate one thread

		Runnable run = null;
		try
		{
			// Requires an accessible no-argument constructor. Any failure here is rethrown as
			// IllegalArgumentException, and threads already started keep running.
			run = (Runnable) this.threadTargetClass.newInstance();
		}
		catch (Exception e)
		{
			throw new IllegalArgumentException(e.toString());
		}

		// Create it

		Thread t = new Thread(
			this,
			run,
			this.getName() + Integer.toString(++this.threadSeq));
		t.setPriority(this.threadPriority);
		t.start();
	}

	/**
	 * Returns the TicketTaker from which the work threads get their work.
	 */
	public synchronized TicketTaker getTicketTaker() {
		return this.ticketT;
	}

	/**Marks the ticket of the dying thread as aborted and returns it to the
	 * taker. Without a mapped ticket, the parent group handles the Throwable,
	 * or its stack trace is printed unless it is a ThreadDeath.
	 */
	public void uncaughtException(Thread thread, Throwable excep)
	{
		// Ask the ticket taker what ticket was mapped to the thread that died
		// and return it as aborted

		Ticket timpyTicket = ticketT.getMappedTicket(thread);
		// The ticket is aborted and returned so that a service thread blocked in receiveTicket is
		// not left waiting for it.
		if (timpyTicket != null)
		{
			timpyTicket.setStatus(Ticket.ABORTED, excep);
			ticketT.returnTicket(timpyTicket);
		}

		// Otherwise, pass the problem on to the parent group

		else if (this.getParent() != null) {
			// Since a group always has a parent except the system root, this branch normally
			// handles Throwables from unmapped threads.
			this.getParent().uncaughtException(thread,excep);
		}
		else if (excep instanceof ThreadDeath) {
		}
		else {
			excep.printStackTrace(System.err);
		}
	}

	static Class classForName(String className) {
		try {
			return Class.forName(className);
		}
		catch (ClassNotFoundException e) {
			// A missing WorkThread class is reported as an Error rather than a checked exception.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
