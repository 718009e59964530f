package com.ibm.storage.ess.ni.communication.common;

/**
 * The client cannot be reached on its event connection.
 */
public class NIClientUnavailableException extends Exception
{
	private static final long serialVersionUID = 1L;

	/**
	 * Carries no message; the type alone says the client is unreachable.
	 */
	public NIClientUnavailableException()
	{
		super();
	}
}
