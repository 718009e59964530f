package com.ibm.storage.ess.ni.security.authentication;

import com.ibm.storage.ess.ni.security.NIClientAuthenticator;
import com.ibm.storage.ess.ni.security.common.NIAuthenticationInfo;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Properties;

/**
 * Makes client authenticators. Type 1 checks the copy-services web users: a properties file of
 * user=password lines, named by the system property com.ibm.storage.ess.ni.users and read at
 * each login, so that changes apply at once.
 */
public class NIClientAuthenticatorFactory
{
	public static final int RS_WEB_USERS = 1;
	public static final String USERS_PROPERTY = "com.ibm.storage.ess.ni.users";

	private NIClientAuthenticatorFactory()
	{
	}

	public static NIClientAuthenticator createClientAuthenticator(int type)
	{
		if (type != RS_WEB_USERS)
			throw new IllegalArgumentException("unknown client authenticator type " + type);
		return new NIClientAuthenticator()
		{
			public boolean authenticate(NIAuthenticationInfo info)
			{
				String file = System.getProperty(USERS_PROPERTY);
				if (info == null || info.getUserName() == null || info.getPassword() == null || file == null)
					return false;
				Properties users = new Properties();
				try
				{
					InputStream in = new FileInputStream(file);
					try
					{
						users.load(in);
					}
					finally
					{
						in.close();
					}
				}
				catch (IOException e)
				{
					return false;
				}
				String password = users.getProperty(info.getUserName());
				return password != null && MessageDigest.isEqual(password.getBytes(), info.getPassword().getBytes());
			}
		};
	}
}
