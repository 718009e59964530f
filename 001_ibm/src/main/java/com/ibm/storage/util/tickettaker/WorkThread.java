package com.ibm.storage.util.tickettaker;

/**
 *<code>WorkThread</code> is a class designed for taking work delivered as
 *{@link Ticket} objects from a {@link TicketTaker} and providing
 * the expected response.
 *<p>
 * If an exception propagates out of the work, it is caught by
 * <code>WorkThreadGroup</code>, which marks the current ticket as aborted.
 * </p>
 * <p>
 * <code>WorkThread</code> implements only <code>Runnable</code> and offers
 * a standard loop to exchange tickets. This method calls
 * <code>processTicket(Ticket)</code> to do application specific processing.
 * </p>
 * <p>
 * To create your own work thread, extend <code>WorkThread</code>:
 * <pre> <code>
 *
 * public class TrivialWorker
 *	extends WorkThread
 * {
 * 	public void processTicket(Ticket ticket)
 * 	{
 * 		ticket.setResponse(ticket.getRequest());
 *	 }
 * }
 *
 * </code>
 * </pre>
 *</p>
 */

public abstract class WorkThread
	implements Runnable
{
	static
	{
		String copyright = "Copyright 1997, IBM Corp., All rights reserved.";
	}

	/**Run a loop in which we take a ticket, process it, and return it
	 * until no more tickets are available.
	 * @see TicketTaker#takeTicket()
	 * @see #processTicket(Ticket)
	 * @see TicketTaker#returnTicket(Ticket)
	 */
	public void run() {

		// Ends when takeTicket returns null, meaning the taker was aborted or its pipe closed. The
		// thread then exits.
		for ( /* each ticket */ ; ; ) {

			// Take the ticket and stop the work thread if
			// there are no more

			Ticket take = this.takeTicket();
			if (take == null) {
				break;
			}

			// Let the sub-class application do something with the ticket

			this.processTicket(take);

			// Returned even if processTicket set no response, leaving the status at 0. If
			// processTicket throws, this line is skipped and WorkThreadGroup returns the ticket
			// instead.
			this.returnTicket(take);
		}
	}

	/**Return the ticket to the TicketTaker of the current thread's group.
	 */
	public void returnTicket(Ticket onTicket)
	{
		// The cast fails with ClassCastException unless this runs on a thread created by a
		// WorkThreadGroup.
		WorkThreadGroup wtg = (WorkThreadGroup) Thread.currentThread().getThreadGroup();
		TicketTaker ticTake = wtg.getTicketTaker();
		ticTake.returnTicket(onTicket);
	}

	/**Application processing for a ticket is done here. If an exception
	 * propagates out of this method, WorkThreadGroup marks the ticket as
	 * aborted and returns it to the taker.
	 * @param onTicket is the Ticket serviced by the thread using this method
	 */
	public abstract void processTicket(Ticket onTicket);

	/**Take a ticket from a {@link TicketTaker} as part of main loop of work thread.
	 * The TicketTaker is determined from the current ThreadGroup, which must be
	 * a WorkThreadGroup.
	 */
	public Ticket takeTicket()
	{
		WorkThreadGroup wtg = (WorkThreadGroup) Thread.currentThread().getThreadGroup();
		TicketTaker ticTake = wtg.getTicketTaker();
		return ticTake.takeTicket();
	}
}
