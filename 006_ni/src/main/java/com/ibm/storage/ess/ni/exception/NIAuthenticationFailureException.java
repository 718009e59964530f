package com.ibm.storage.ess.ni.exception;

/**
 * The server refused the user name and password of a connection.
 */
public class NIAuthenticationFailureException extends Exception
{
    /**
     * Not an NIServerException, so it carries no reason code.
     */
    public NIAuthenticationFailureException(String message)
    {
        super(message);
    }
}
