package com.ibm.storage.ess.ni.communication;

/**
 * Executes the communications a handler receives and gives the reply to send back.
 */
public abstract class NICommunicationExecutor
{
	public NICommunication execute(NICommunication communication)
		throws NICommunicationNotSupportedException
	{
		// A null reply is treated as unsupported, so the handler always gets an object to send
		// back.
		NICommunication reply = executeImpl(communication);
		if (reply == null)
			throw new NICommunicationNotSupportedException(communication.getClass().getName());
		return reply;
	}

	protected abstract NICommunication executeImpl(NICommunication communication)
		throws NICommunicationNotSupportedException;
}
