package com.ibm.storage.ess.ni.communication.common;

import com.ibm.storage.ess.ni.communication.NIHandler;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;

/**
 * Binds a new command connection to a client the server already knows by its token.
 */
public class NIReconnectCommunication extends NIConnectionCommunication
{
	private static final long serialVersionUID = 1L;

	private final NIClientConnectionToken token;

	public NIReconnectCommunication(NIClientConnectionToken token)
	{
		this.token = token;
	}

	public void execute(NIConnectionManager manager, NIHandler handler)
	{
		try
		{
			// On refusal the exception goes back in the reply; the token comes back unchanged
			// either way.
			manager.reconnectClient(token, handler);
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
}
