package com.ibm.storage.ess.ni.communication.common;

import com.ibm.storage.ess.ni.communication.NICommunication;
import com.ibm.storage.ess.ni.communication.NIHandler;

/**
 * The first communication on a new command connection: it binds the connection to a client.
 */
public abstract class NIConnectionCommunication extends NICommunication
{
	private static final long serialVersionUID = 1L;

	/** set by the server when the connection is refused */
	protected Exception exception;

	/**
	 * Runs on the server; the filled-in object then goes back as the reply, with exception set on
	 * refusal.
	 */
	public abstract void execute(NIConnectionManager manager, NIHandler handler);

	public Exception getException()
	{
		return exception;
	}
}
