package com.ibm.storage.util.tickettaker;

/**
 * A mechanism for packaging work units so that they can be given to a
 * <code>WorkThread</code> along with the state that needs to be maintained
 * between the invocation of the given work unit and the return of its result.
 * 
 * 
 * @see WorkThread
 * @see TicketTaker
 */
public class Ticket
{
	/**
	 * Ticket status of OK means the operation was completed and the response
	 * should be found in the response member variable.
	 */
	public static final int OK = 1;
	/**
	 * Ticket status of TIMEOUT means the ticket was not returned in time.
	 */
	public static final int TIMEOUT = 2;
	/**
	 * Ticket status of ABORTED means that an uncaught Throwable ended the
	 * thread processing the request held by this ticket. That Throwable is
	 * assigned to the exception member variable.
	 */
	public static final int ABORTED = 3;

	/**
	 * Any status other than 0 counts as completed. setResponse keeps an existing status.
	 */
	protected int status; // 0 = not yet completed
	protected Throwable excep;
	protected String emsg;
	protected Object request;
	protected Object response;

	static
	{
		final String copyright = "Copyright 1997, IBM Corp., All rights reserved.";
	}

	/**
	 * @param request the arbitrary object that defines the work that needs to
	 *                be done.
	 */
	public Ticket(Object request)
	{
		status = 0;
		this.excep = null;
		emsg = null;
		this.request = request;
		response = null;
	}

	/**
	 * Returns an exception, if any, that caused a failure to be noted by the
	 * WorkThread.
	 */
	public Throwable getException()
	{
		return excep;
	}

	public String getMessage()
	{
		return emsg;
	}

	/**
	 * Returns the request object that originally appeared on the ticket.
	 * @see #Ticket(Object)
	 */
	public Object getRequest()
	{
		return request;
	}

	/**
	 * Returns the response object that resulted from the ticket.
	 */
	public Object getResponse()
	{
		return response;
	}

	/**
	 * Returns the status of the ticket, which can be:
	 * <dl><dt>0</dt>
	 *		<dd> the ticket has not been completed yet
	 *		</dd>
	 *	<dt>Ticket.OK</dt>
	 *		<dd> the ticket was marked completed by a WorkThread
	 *		</dd>
	 *	<dt>Ticket.TIMEOUT</dt>
	 *		<dd> the ticket was not returned in time
	 *		</dd>
	 *	<dt>Ticket.ABORTED</dt>
	 *		<dd> the WorkThread processing the request held by the ticket
	 *		     died while processing the ticket
	 *		</dd>
	 *</dl>
	 */
	public int getStatus()
	{
		return status;
	}

	/**
	 * Assign a response object to the ticket and, if no status has been set
	 * yet, set its status to OK.
	 * @param response the result of the WorkThread processing of the ticket
	 */
	public void setResponse(Object response)
	{
		this.response = response;
		// Keeps a TIMEOUT or ABORTED status that was set earlier, rather than overwriting it with
		// OK.
		if (status == 0)
		{
			setStatus(OK);
		}
	}

	/**
	 * Sets the ticket status and clears the exception and message.
	 * @param newStatus the ticket status
	 * @see #setStatus(int,Throwable,String)
	 */
	public void setStatus(int newStatus)
	{
		setStatus(newStatus, null, null);
	}

	/**
	 * Sets the ticket status and exception and clears the message.
	 * @param newStatus the ticket status
	 * @param exception the Throwable that caused a failure
	 * @see #setStatus(int,Throwable,String)
	 */
	public void setStatus(int newStatus, Throwable exception)
	{
		setStatus(newStatus, exception, null);
	}

	/**
	 * Sets the ticket status, exception and message.
	 * @param newStatus the ticket status
	 * @param exception the Throwable that caused a failure
	 * @param message   the message from the WorkThread to the TicketTaker
	 */
	public void setStatus(int newStatus, Throwable exception, String message)
	{
		// All three fields are replaced together, so the shorter overloads clear any earlier
		// exception or message.
		status = newStatus;
		this.excep = exception;
		this.emsg = message;
	}

}
