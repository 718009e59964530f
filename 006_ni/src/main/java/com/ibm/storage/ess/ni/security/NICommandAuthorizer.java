package com.ibm.storage.ess.ni.security;

import com.ibm.storage.ess.ni.security.common.NIAuthenticationInfo;

/**
 * Decides whether an authenticated client may call a service method.
 */
public interface NICommandAuthorizer
{
	/**
	 * service is a one-byte code and method a name; the default authorizer reads neither.
	 */
	boolean authorize(NIAuthenticationInfo info, byte service, String method);
}
