package com.ibm.storage.ess.ni.communication.common;

import com.ibm.storage.ess.ni.communication.NICommunication;

/**
 * Sent by the server on a new event connection; the client answers with its token.
 */
public class NIGetClientTokenCommunication extends NICommunication
{
	private static final long serialVersionUID = 1L;

	private NIClientConnectionToken token;

	/**
	 * Sent empty; the client fills in its token and sends back the same object.
	 */
	public NIGetClientTokenCommunication()
	{
	}

	public NIClientConnectionToken getToken()
	{
		return token;
	}

	public void setToken(NIClientConnectionToken token)
	{
		this.token = token;
	}
}
