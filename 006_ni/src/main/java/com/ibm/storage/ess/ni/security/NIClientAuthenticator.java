package com.ibm.storage.ess.ni.security;

import com.ibm.storage.ess.ni.security.common.NIAuthenticationInfo;

/**
 * Checks who a client is.
 */
public interface NIClientAuthenticator
{
	/**
	 * Answers false to deny access rather than throwing.
	 */
	boolean authenticate(NIAuthenticationInfo info);
}
