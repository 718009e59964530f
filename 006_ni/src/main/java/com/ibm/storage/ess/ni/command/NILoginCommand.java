package com.ibm.storage.ess.ni.command;

import com.ibm.storage.ess.ni.security.common.NIAuthenticationInfo;

/**
 * Logs a client on with its user name and password.
 */
public class NILoginCommand extends NICommand
{
	private static final long serialVersionUID = 1L;

	/**
	 * Once authenticated, this object becomes the client's identity for every later authorization.
	 */
	private final NIAuthenticationInfo authenticationInfo;

	public NILoginCommand(NIAuthenticationInfo authenticationInfo)
	{
		this.authenticationInfo = authenticationInfo;
	}

	public NIAuthenticationInfo getAuthenticationInfo()
	{
		return authenticationInfo;
	}
}
