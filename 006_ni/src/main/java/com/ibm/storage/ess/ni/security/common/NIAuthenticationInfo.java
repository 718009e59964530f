package com.ibm.storage.ess.ni.security.common;

import java.io.Serializable;

/**
 * User name and password with which a client signs in to an NI server.
 */
public class NIAuthenticationInfo implements Serializable
{
    private String userName;
    private String password;

    public NIAuthenticationInfo(String userName, String password)
    {
        // Both values are stored as given. Nulls are allowed here and make the web-users
        // authenticator deny the login.
        this.userName = userName;
        this.password = password;
    }

    public String getUserName()
    {
        return userName;
    }

    public String getPassword()
    {
        return password;
    }
}
