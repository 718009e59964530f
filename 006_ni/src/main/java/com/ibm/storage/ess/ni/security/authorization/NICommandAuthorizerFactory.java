/*
 * Builds the command authorizer for a numeric type; any type but DEFAULT is rejected at once. The
 * authorizer it returns ignores the service byte and method name.
 */
package com.ibm.storage.ess.ni.security.authorization;

import com.ibm.storage.ess.ni.security.NICommandAuthorizer;
import com.ibm.storage.ess.ni.security.common.NIAuthenticationInfo;

/**
 * Makes command authorizers. Type 0, the default, lets an authenticated client call every method.
 */
public class NICommandAuthorizerFactory
{
	public static final int DEFAULT = 0;

	private NICommandAuthorizerFactory()
	{
	}

	public static NICommandAuthorizer createCommandAuthorizer(int type)
	{
		if (type != DEFAULT)
			throw new IllegalArgumentException("unknown command authorizer type " + type);
		return new NICommandAuthorizer()
		{
			public boolean authorize(NIAuthenticationInfo info, byte service, String method)
			{
				// The only refusal is a null info, so any client that presents authentication info
				// passes every command.
				return info != null;
			}
		};
	}
}
