package com.ibm.storage.ess.ni.communication;

/**
 * The peer sent a communication that this side does not execute.
 */
public class NICommunicationNotSupportedException extends Exception
{
	private static final long serialVersionUID = 1L;

	public NICommunicationNotSupportedException()
	{
		super();
	}

	/**
	 * Callers pass the unsupported class name or the text of the unexpected reply.
	 */
	public NICommunicationNotSupportedException(String message)
	{
		super(message);
	}
}
