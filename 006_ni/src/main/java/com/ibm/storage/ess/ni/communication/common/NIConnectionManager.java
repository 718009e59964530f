package com.ibm.storage.ess.ni.communication.common;

import com.ibm.storage.ess.ni.communication.NIHandler;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;

/**
 * Keeps the clients of a server: hands out tokens and binds command connections to them.
 */
public interface NIConnectionManager
{
	/**
	 * The connection communications store these exceptions in the reply instead of throwing them
	 * on.
	 */
	NIClientConnectionToken getNewToken() throws NIUnavailableServerException;

	void addClient(NIClientConnectionToken token, NIHandler handler);

	void reconnectClient(NIClientConnectionToken token, NIHandler handler)
		throws NIUnavailableServerException;

	/** The connection type the server reports to a new client. */
	int getConnectionType();
}
