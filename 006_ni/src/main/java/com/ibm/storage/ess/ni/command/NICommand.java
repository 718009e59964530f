package com.ibm.storage.ess.ni.command;

import com.ibm.storage.ess.ni.communication.NICommunication;

/**
 * A command a client sends on its command connection. The server answers with the same
 * command, carrying the result or the exception of the call.
 */
public abstract class NICommand extends NICommunication
{
	/**
	 * Fixed, since commands cross the connection by Java serialization and both sides must agree
	 * on it.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The result is written back with the command, so it must be serializable; a failed write ends
	 * the connection.
	 */
	private Object result;
	private Exception exception;

	public Object getResult()
	{
		return result;
	}

	public void setResult(Object result)
	{
		this.result = result;
	}

	public Exception getException()
	{
		return exception;
	}

	public void setException(Exception exception)
	{
		this.exception = exception;
	}
}
