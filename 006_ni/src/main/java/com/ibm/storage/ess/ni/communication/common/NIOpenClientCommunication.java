/*
 * Opens a client on the server side: it obtains a token, registers the handler under it and
 * records the connection type, and the filled-in object goes back to the client as the reply.
 */
package com.ibm.storage.ess.ni.communication.common;

import com.ibm.storage.ess.ni.communication.NIHandler;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;

/**
 * Opens a new client: the server answers with the client's token and its connection type.
 */
public class NIOpenClientCommunication extends NIConnectionCommunication
	implements NICommunicationConstants
{
	private static final long serialVersionUID = 1L;

	private NIClientConnectionToken token;
	private int connectionType;

	public void execute(NIConnectionManager manager, NIHandler handler)
	{
		try
		{
			// If the manager refuses a token, addClient is skipped, the token stays null and the
			// exception field carries the refusal back.
			token = manager.getNewToken();
			manager.addClient(token, handler);
			connectionType = manager.getConnectionType();
		}
		catch (NIUnavailableServerException e)
		{
			exception = e;
		}
	}

	public NIClientConnectionToken getToken()
	{
		return token;
	}

	public int getConnectionType()
	{
		return connectionType;
	}
}
